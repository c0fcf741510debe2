/*
 * Computes MD5 digests as lowercase 32-character hex for a string, for one file read in 1 KB
 * chunks, or for every file under a directory keyed by path. Failures come back as an empty string
 * for strings, and as null for files and non-directories.
 */
package com.brirolor.global.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class MD5Utils
{

	public static String str2MD5Up(String str)
	{
		return str2MD5(str).toUpperCase();
	}

	/**
	 * @Description :获取字符串的MD5字符串
	 * @Param :[str] 字符串
	 * @return :java.lang.String
	 */
	public static String str2MD5(String str)
	{
		// Empty or null input returns an empty string rather than the digest of zero bytes.
		if (TextUtils.isEmpty(str))
		{
			return "";
		}
		MessageDigest md5;
		try
		{

			md5 = MessageDigest.getInstance("MD5");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is narrowed to one byte by keeping its low 8 bits.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++)
		{
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads single-digit bytes, so 0x0a gives "0a" rather than "a" and each byte always
			// takes two hex digits.
			if (val < 16)
			{
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * @Desc :获取文件的MD5字符串
	 * @Param :[file] 文件
	 * @Return :java.lang.String
	 */
	public static String getFileMD5(File file)
	{
		// Directories and missing paths return null, which getDirMD5 uses to skip entries.
		if (!file.isFile())
		{
			return null;
		}
		MessageDigest digest;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try
		{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception ignored)
				{
				}
			}
			return null;
		}
		// Signum 1 keeps the value positive even when the top digest bit is set, so toString never
		// adds a minus sign.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		String res = bigInt.toString(16);
		// 补齐BigInteger省略的前导0, 保证结果长度为32
		while (res.length() < 32)
		{
			res = "0" + res;
		}
		return res;
	}

	/**
	 * @param recursion true，递归文件夹获取
	 * @return :java.util.Map
	 * @Description :获取文件夹下全部文件的md5码, 格式为 <文件路径, 文件MD5>
	 * @Param :[dir] 文件夹
	 */
	public static Map<String, String> getDirMD5(File dir, boolean recursion)
	{
		if (!dir.isDirectory())
		{
			return null;
		}
		Map<String, String> map = new HashMap<>();
		String filePath;
		String md5;
		File[] files = dir.listFiles();
		if (files == null)
		{
			return map;
		}
		int len = files.length;
		for (int i = 0; i < len; i++)
		{
			File itemFile = files[i];
			// With recursion off, a subdirectory falls to the else branch, where getFileMD5
			// returns null, so it is left out; with recursion on, the recursive call cannot return
			// null because the entry is a directory.
			if (itemFile.isDirectory() && recursion)
			{
				map.putAll(getDirMD5(itemFile, recursion));
			}
			else
			{
				filePath = itemFile.getPath();
				md5 = getFileMD5(itemFile);
				if (md5 != null)
				{
					map.put(filePath, md5);
				}
			}
		}
		return map;
	}
}
