/*
 * Stores files in table t_store_file, one row per pair of id_tabella and chiave, with the store
 * date, a time as "HH:mm", the user, the file name and the content in file_memo. insertRecord
 * creates the row without content, and putFile then fills file_memo with an UPDATE, so putFile on
 * a pair with no row changes nothing. getFileAsStream reads the bytes back, getAge builds a
 * timestamp string from the row, esisteRecord tests whether the row exists, and cancellaRecord
 * deletes it. Every method works on the session's connection.
 */
package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.SingleRecord;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class CSFileStore
{
	public static int XML_REPORT = 1;
	public static int JASPER_REPORT = 2;
	public static int USER_MANUAL = 3;
	public static int FILE_PROPERTIES = 4;
	public static int VERSIONING_WRITE = 5;
	public static int VERSIONING_READ = 6;
	public static int IMAGE = 7;
	public static int TRASFUSION_FILE = 8;
	public static int EXCEL_GENETICA = 9;
	public static int IMAGE_GENETICA = 10;
	public static int FILE_RETURN_BAG = 11;
	
	/**
	 * Inserts only when no row matches the pair. An existing row is left as it is and still gives
	 * true, so calling this twice does no harm. false means the INSERT threw and the connection
	 * was rolled back.
	 */
	public static boolean insertRecord(CSSession wks, int id_tabella, String chiave, String nome_file, int user_id)
	{
		Connection con = wks.getConnection();
		SingleRecord srControllo = DBUtils.getSingleRecord(con,"select dt_store,ora_store from t_store_file where id_tabella="+id_tabella+" and chiave="+CSUtility.sqls(chiave));
		if (srControllo == null)
		{
			// ora_store keeps only hours and minutes, so two stores within the same minute get the
			// same time.
			SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm");
			Date dt = CSDate.getDate();
			String insert = "INSERT INTO t_store_file (dt_store,ora_store,user_id,id_tabella,chiave,nome_file)"+
							" VALUES("+CSUtility.sqld(dt)+","+CSUtility.sqls(sdfH.format(dt))+","+user_id+","+id_tabella+","+CSUtility.sqls(chiave)+","+CSUtility.sqls(nome_file)+")";
			try
			{
				DBUtils.execute(con,insert,true);
			}
			catch (Exception e)
			{
				Log.error(e);
				try{con.rollback();}catch(Exception e1){Log.error(e1);}
				return false;
			}
		}
		return true;
	}
	
	public static boolean putFile(CSSession wks, InputStream doc, int id_tabella, String chiave)
	{
		Connection con = wks.getConnection();
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement("UPDATE t_store_file SET file_memo = ?, dt_store = ?, ora_store = ?  WHERE id_tabella="+id_tabella+" and chiave="+CSUtility.sqls(chiave));
			// The stream is read whole, so the length given is the real one; the caller closes it.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Returns false before anything is written when copying the stream fails.
			if (!CSUtility.copy(doc, bos, 0))
				return false;
			byte[] data = bos.toByteArray();
			stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
			stmt.setDate(2, CSDate.getDate());
			stmt.setString(3, new SimpleDateFormat("HH:mm").format(CSDate.getDate()));
			stmt.execute();
			// Any exception here, including a failing commit, is logged and turned into false; the
			// statement is closed in finally either way.
			con.commit();
		}
		catch (Exception ex){Log.error(ex);return false;}
		finally{ if (stmt != null){try{ stmt.close(); }catch (SQLException e){Log.error(e);}}}
		return true;
	}
	
	public static void cancellaRecord(CSSession wks, int id_tabella, String chiave)
	{
		DBUtils.execute(wks.getConnection(),"delete from t_store_file where id_tabella="+id_tabella+" and chiave="+CSUtility.sqls(chiave),true);
	}

	/**
	 * Gives eight date digits followed by the trimmed time, so later stores compare greater as
	 * strings. A null date becomes "99999999", which sorts after every real date. No row gives "".
	 */
	public static String getAge(CSSession wks, int id_tabella, String chiave)
	{
		//Data in formato yyyyMMdd
		String age = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SingleRecord sr = DBUtils.getSingleRecord(wks.getConnection(),"SELECT dt_store, ora_store FROM t_store_file WHERE id_tabella = "+id_tabella+" AND chiave = "+CSUtility.sqls(chiave));
		if (sr!=null)
		{
			Date dt = sr.getDate("dt_store");
			age = dt!=null ? sdf.format(dt) : "99999999";
			age+=CSString.trim(sr.getString("ora_store"));
		}
		return age;
	}
	
	/**
	 * Returns null when no row matches or reading fails; otherwise returns the whole file_memo
	 * content.
	 */
	public static byte[] getFileAsStream(CSSession wks, int id_tabella, String chiave)
	{
		String sqls = "select file_memo from t_store_file where id_tabella="+id_tabella+" and chiave="+CSUtility.sqls(chiave);
		PreparedStatement ps = null;
		InputStream is = null;
		ResultSet rs = null;
		byte[] myArray = null;
		
		try
		{
			ps = wks.getConnection().prepareStatement(sqls);
			rs = ps.executeQuery();
			if (rs.next())
			{
				is = rs.getBinaryStream(1);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] tmp = new byte[1024];
				int ret = 0;
				// Reads 1024-byte chunks until read returns 0 or -1.
				while( ((ret = is.read(tmp)) > 0 ) )
				{
				    bos.write(tmp, 0, ret);
				}
				myArray=bos.toByteArray();
				
			}
		}
		catch (Exception ex) {Log.error(ex);return myArray;}
		finally
		{
			CSUtility.close(rs, ps);
		}
		return myArray;
	}
	
	public static boolean esisteRecord(CSSession wks, int id_tabella, String chiave)
	{
		String sqls = "select dt_store from t_store_file where id_tabella="+id_tabella+" and chiave="+CSUtility.sqls(chiave);
		return DBUtils.getSingleRecord(wks.getConnection(),sqls)!=null;
	}
}
