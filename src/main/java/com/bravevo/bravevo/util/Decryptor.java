/*
 * Singleton that sets up a DES cipher in decrypt mode, using a key assembled from string-array
 * resources, and then decrypts byte arrays with it. initialize must run before decrypt, because it
 * stores the context that key assembly reads and it creates the cipher. Until then, decrypt logs
 * an error and returns null.
 */
package com.bravevo.bravevo.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Decryptor
{
	public static final Decryptor instance = new Decryptor();
	/**
	 * Paired by position with indices: entry i names the resource array_<arrays[i]>, and
	 * indices[i] picks the string taken from that resource.
	 */
	private static final int[] arrays = {0,1,7,5,9,8,4,3,2,1};
	private static final int[] indices = {0,8,9,7,2,5,6,9,9,2};
	private SecretKey _key;
	private Cipher _cipher;
	private Context _context;

	private Decryptor() {}

	public void initialize(Context appContext)
	{
		_context = appContext;
		Cipher cipher = null;
		try
		{
			cipher = Cipher.getInstance("DES");
		}
		catch (NoSuchAlgorithmException e)
		{
			IALogger.logError("unable to get instance of DES Cipher", e);
		}
		catch (NoSuchPaddingException e)
		{
			IALogger.logError("unable to get instance of DES: No Such Padding", e);
		}

		try
		{
			_cipher = cipher;
			String keyStr = generateKeyString();
			byte[] key = keyStr.getBytes("UTF-8");
			// An empty key string skips key setup and only logs an error. This happens when the
			// context is null or the first resource is missing. DESKeySpec uses the first 8 bytes
			// of the key and throws InvalidKeyException when fewer are given.
			if (key.length > 0)
			{
				DESKeySpec keySpec = new DESKeySpec(key);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				_key = keyFactory.generateSecret(keySpec);
				_cipher.init(Cipher.DECRYPT_MODE, _key);
			}
			else
			{
				IALogger.logError("unable to generate password");
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			IALogger.logError("DECRYPTION: Java Crypto Algorithm Exception: AES/CBC requested", e);
		}
		catch (UnsupportedEncodingException e)
		{
			IALogger.logError("DECRYPTION: Unsupported Encoding Exception", e);
		}
		catch (InvalidKeySpecException e)
		{
			IALogger.logError("DECRYPTION: Invalid Key Spec Exception", e);
		}
		catch (InvalidKeyException e)
		{
			IALogger.logError("DECRYPTION: invalid key exception", e);
		}
		IALogger.logDebug("cipher[" + ((_cipher == null) ? "No Cipher" : "No Error") + "]");
	}

	/**
	 * Passes the whole input through doFinal in one call, which also resets the cipher for the
	 * next call. Padding and block-size errors are logged and give null, as does a missing cipher.
	 */
	public byte[] decrypt(byte[] data)
	{

		if (_cipher != null)
		{
			try
			{
				return _cipher.doFinal(data);
			}
			catch (BadPaddingException e)
			{
				IALogger.logError("DECRYPTION: bad padding exception", e);
			}
			catch (IllegalBlockSizeException e)
			{
				IALogger.logError("DECRYPTION: illegal block size exception", e);
			}
		}
		else
		{
			IALogger.logError("no cipher available");
		}
		return null;
	}

	// builds the key from one entry of each "array_N" string-array resource
	private String generateKeyString()
	{
		String keyString = "";
		if (_context != null)
		{
			String tmp;
			// Walks both tables together. At the first resource that is missing or too short, it
			// logs and breaks, returning the key built so far. With a null context it returns an
			// empty string.
			for (int i = 0 ; i < arrays.length ; i++)
			{
				int index = indices[i];
				tmp = "array_" + arrays[i];
				int arrayRsc = _context.getResources().getIdentifier(tmp, "array", _context.getPackageName());
				if (arrayRsc > 0)
				{
					String[] array = _context.getResources().getStringArray(arrayRsc);
					if ((array != null) && (array.length > index))
					{
						keyString += array[index];
					}
					else
					{
						IALogger.logError("unable to get strings in array: " + tmp);
						break;
					}
				}
				else
				{
					IALogger.logError("Unable to find string array with name: " + tmp);
					break;
				}
			}
		}
		return keyString;
	}
}
