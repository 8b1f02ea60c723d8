/*
 * Stand-in for the native library CSNativeLib (the system's default printer, declared by
 * valsavik.utility.CSNativeLib). The default printer's name is kept in a file, named by the
 * environment variable CSNATIVELIB_PRINTER (default defaultprinter.txt in the working folder).
 * getDefaultPrinter gives null while no name has been set.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *printer_file(void)
{
	const char *name = getenv("CSNATIVELIB_PRINTER");
	return (name == NULL || *name == 0) ? "defaultprinter.txt" : name;
}

JNIEXPORT jstring JNICALL Java_valsavik_utility_CSNativeLib_getDefaultPrinter(JNIEnv *env, jclass c)
{
	char buf[1024];
	size_t n;
	FILE *f = fopen(printer_file(), "rb");
	if (f == NULL) return NULL;
	n = fread(buf, 1, sizeof(buf) - 1, f);
	fclose(f);
	buf[n] = 0;
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL Java_valsavik_utility_CSNativeLib_setDefaultPrinter(JNIEnv *env, jclass c, jstring printerName)
{
	const char *s = (*env)->GetStringUTFChars(env, printerName, NULL);
	FILE *f = fopen(printer_file(), "wb");
	int ok = f != NULL && fputs(s, f) >= 0;
	if (f != NULL && fclose(f) != 0) ok = 0;
	(*env)->ReleaseStringUTFChars(env, printerName, s);
	return ok ? JNI_TRUE : JNI_FALSE;
}
