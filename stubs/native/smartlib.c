/*
 * Stand-in for the native library smartlib (the smart card reader driver that CSCard and
 * CSSmartCard declare). No reader here: the card is a byte array kept in a file, named by the
 * environment variable SMARTLIB_CARD (default smartcard.bin in the working folder), created
 * blank on the first open. Open and close give 0, or -1 when the card can't be had; reads and
 * writes start at address 0 (CSCard's read at the address given) and give the byte count.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CARD_SIZE 1024

static FILE *card = NULL;

static int card_open(void)
{
	const char *name = getenv("SMARTLIB_CARD");
	if (name == NULL || *name == 0) name = "smartcard.bin";
	if (card != NULL) return 0;
	card = fopen(name, "r+b");
	if (card == NULL) {
		char blank[CARD_SIZE];
		memset(blank, 0, CARD_SIZE);
		card = fopen(name, "w+b");
		if (card == NULL || fwrite(blank, 1, CARD_SIZE, card) != CARD_SIZE) return -1;
	}
	return 0;
}

static int card_close(void)
{
	int rv = (card == NULL) ? -1 : fclose(card);
	card = NULL;
	return rv;
}

static int card_read(jbyte *buf, int from, int n)
{
	if (card == NULL || from < 0 || fseek(card, from, SEEK_SET) != 0) return -1;
	if (n > CARD_SIZE - from) n = CARD_SIZE - from;
	return (int) fread(buf, 1, n, card);
}

static int card_write(const jbyte *buf, int n)
{
	if (card == NULL || fseek(card, 0, SEEK_SET) != 0) return -1;
	if (n > CARD_SIZE) n = CARD_SIZE;
	n = (int) fwrite(buf, 1, n, card);
	fflush(card);
	return n;
}

static jint read_array(JNIEnv *env, jbyteArray t, jint n)
{
	jint len = (*env)->GetArrayLength(env, t);
	jbyte *buf = (*env)->GetByteArrayElements(env, t, NULL);
	jint rv = card_read(buf, 0, n < len ? n : len);
	(*env)->ReleaseByteArrayElements(env, t, buf, 0);
	return rv;
}

static jint write_array(JNIEnv *env, jbyteArray a)
{
	jbyte *buf = (*env)->GetByteArrayElements(env, a, NULL);
	jint rv = card_write(buf, (*env)->GetArrayLength(env, a));
	(*env)->ReleaseByteArrayElements(env, a, buf, JNI_ABORT);
	return rv;
}

/* CSCard */
JNIEXPORT jint JNICALL Java_valsavik_utility_CSCard_smartCastleOpen(JNIEnv *env, jobject o)
{ return card_open(); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSCard_smartCastleClose(JNIEnv *env, jobject o)
{ return card_close(); }

/* the bytes from address ceh up to the first 0 byte */
JNIEXPORT jstring JNICALL Java_valsavik_utility_CSCard_smartCastleReadSle4428(JNIEnv *env, jobject o, jint ceh)
{
	char buf[CARD_SIZE + 1];
	int n = card_read((jbyte *) buf, ceh, CARD_SIZE);
	if (n < 0) return NULL;
	buf[n] = 0;
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_valsavik_utility_CSCard_smartCastleWriteSle4428(JNIEnv *env, jobject o, jstring data)
{
	const char *s = (*env)->GetStringUTFChars(env, data, NULL);
	jint rv = card_write((const jbyte *) s, (int) strlen(s) + 1);
	(*env)->ReleaseStringUTFChars(env, data, s);
	return rv;
}

/* CSSmartCard: the port is not used, there is one card */
JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1open(JNIEnv *env, jclass c, jint port)
{ return card_open(); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1castle_1open(JNIEnv *env, jclass c)
{ return card_open(); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1close(JNIEnv *env, jclass c)
{ return card_close(); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1castle_1close(JNIEnv *env, jclass c)
{ return card_close(); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1read_1sle4428(JNIEnv *env, jclass c, jbyteArray t, jint n)
{ return read_array(env, t, n); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1castle_1read_1sle4428(JNIEnv *env, jclass c, jbyteArray t, jint n)
{ return read_array(env, t, n); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1read_1i2c(JNIEnv *env, jclass c, jbyteArray t, jint n)
{ return read_array(env, t, n); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1write_1sle4428(JNIEnv *env, jclass c, jbyteArray a)
{ return write_array(env, a); }

JNIEXPORT jint JNICALL Java_valsavik_utility_CSSmartCard_smart_1castle_1write_1sle4428(JNIEnv *env, jclass c, jbyteArray a)
{ return write_array(env, a); }
