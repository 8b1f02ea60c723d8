/*
 * Offers two ways to transform strings. Encrypt and Decrypt shift each character by a repeating
 * byte key. encrypt and decrypt use password-based PBEWithMD5AndDES with a random salt and produce
 * Base64 text. Each pair only reverses output from its own partner, and the character methods
 * rewrite the static keyLength on every call.
 */
package valsavik.lang;

import valsavik.log.Log;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import java.util.Base64;

public class Encryption
{
	static byte[] key={1,2,3};
	static int keyLength;
	private static final int ITERATIONS = 1000;
	
	public final static String defaultPwd="DEFAULT_PASSWORD_PLACEHOLDER";

	/**
	 * Adds key[pos] to each character, wrapping pos back to 0 after the last key entry; Decrypt
	 * subtracts the same sequence, so it restores the input as long as no sum goes past the char
	 * range.
	 */
	public static String Encrypt(String pwd)
	{
		int pos = 0;
		keyLength = key.length;

		StringBuffer pwd_crypt = new StringBuffer();
		for(int i =0; i < pwd.length(); i++)
		{
			if(pos == keyLength)
				pos = 0;					
			pwd_crypt.append((char) (pwd.charAt(i) + key[pos]));
			pos++;
		}
		return new String(pwd_crypt);
	}
	
	public static String Decrypt(String pwd)
	{
		int pos = 0;
		keyLength = key.length;

		StringBuffer pwd_decrypt = new StringBuffer();
		for(int i =0; i < pwd.length(); i++)
		{
			if(pos == keyLength)
				pos = 0;					
			pwd_decrypt.append((char) (pwd.charAt(i) - key[pos]));
			pos++;
		}
		return new String(pwd_decrypt);
	}

	
	/**
	 * Derives the key from password with 1000 iterations and an 8-byte salt from SecureRandom. The
	 * result is the Base64 salt, which is always 12 characters for 8 bytes, followed by the Base64
	 * ciphertext; decrypt relies on that length to split them. If the algorithm is missing, this
	 * is logged and "" is returned.
	 */
	public static String encrypt(char[] password, String plaintext) throws Exception
	{
      	Random random = new SecureRandom();
      
      	final byte[] salt = new byte[8];
      	random.nextBytes(salt);
      	final PBEKeySpec keySpec = new PBEKeySpec(password);
 
      try
      {
         	final Base64.Encoder encoder = Base64.getEncoder();
         	final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
         	final SecretKey key = keyFactory.generateSecret(keySpec);
         	final PBEParameterSpec paramSpec =
            	new PBEParameterSpec(salt, ITERATIONS);
         	final Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
         	cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
         	// The plaintext is encoded as UTF-8, matching the decoding in decrypt.
         	final byte[] ciphertext = cipher.doFinal(plaintext.getBytes("UTF8"));
         	return encoder.encodeToString(salt) + encoder.encodeToString(ciphertext);
      }
      catch (NoSuchAlgorithmException e)
      {
      	Log.debug("Algoritmo non supportato");
      }
      return "";
   }
 
	/**
	 * Needs the same password that encrypt used. The MIME decoder skips line breaks in the input.
	 * Only algorithm and padding lookup failures are caught and return ""; other failures, such as
	 * one from doFinal, reach the caller.
	 */
	public static String decrypt(char[] password, String input) throws Exception
	{
		try
		{
			final Base64.Decoder decoder = Base64.getMimeDecoder();
			
			// the first 12 characters hold the Base64-encoded salt
			String salt64=input.substring(0,12);
			String ciphertext64=input.substring(12);
			
			final byte[] salt = decoder.decode(salt64);
			final byte[] ciphertext = decoder.decode(ciphertext64);
			final PBEKeySpec keySpec = new PBEKeySpec(password);
			final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			final SecretKey key = keyFactory.generateSecret(keySpec);
			final PBEParameterSpec paramSpec = new PBEParameterSpec(salt, ITERATIONS);
			final Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
			final byte[] plaintextArray = cipher.doFinal(ciphertext);
			return new String(plaintextArray, "UTF8");
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.debug("Algoritmo non supportato");
		}
		catch (NoSuchPaddingException e)
		{
			Log.debug("Padding non supportato");
		}
		return "";
	}
    
	public static void main(String arg[])
 	{
     	Encryption uitTest = new Encryption();
     	Log.debug(uitTest.Decrypt("MCXSC"));
  	}
}
