package valsavik.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Scrive e svuota ogni dato su due stream
 */
public class CSDoubleStream extends OutputStream
{
	private OutputStream first;
	private OutputStream second;

	public CSDoubleStream(OutputStream first, OutputStream second)
	{
		this.first = first;
		this.second = second;
	}

	public void write(int b) throws IOException
	{
		first.write(b);
		second.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		first.write(b, off, len);
		second.write(b, off, len);
		flush();
	}

	public void flush() throws IOException
	{
		first.flush();
		second.flush();
	}
}
