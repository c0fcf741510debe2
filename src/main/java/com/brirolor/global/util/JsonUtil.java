/*
 * Parses server JSON replies into result beans: the two object parsers read fixed top-level keys
 * with org.json and hand the nested data value to a shared Gson, while the list parser passes the
 * data array to jsonToArray. A missing or mistyped required key throws inside the try, so each
 * parser logs the raw text and returns null instead of a partial bean, and callers must
 * null-check. Gson comes from a lazily created holder singleton.
 */
package com.brirolor.global.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.brirolor.global.bean.result.ResultData;
import com.brirolor.global.bean.result.ResultData2;
import com.brirolor.global.bean.result.ResultList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析工具类
 */
@SuppressLint("LogNotTimber")
public class JsonUtil
{
	private static final String TAG = "JsonUtil";

	/**
	 * Gson 懒加载单例支持多线程调用,节约内存
	 * 
	 * @return Gson
	 */
	public static Gson getGson()
	{
		// The holder class is initialized on the first call here, so the Gson is built once, and
		// the JVM's class-initialization lock makes that thread-safe without synchronization.
		return GsonHolder.INSTANCE;
	}

	// 键为resultCode msg token idnName data, data转换为t类型
	@SuppressWarnings("unchecked")
	public static <T> ResultData<T> toResultData(String jsonString, Class<T> t)
	{
		ResultData<T> result = null;
		try
		{
			JSONObject json = new JSONObject(jsonString);
			result = new ResultData<>();
			// resultCode and msg are mandatory: getString throws if either is absent, which drops
			// to the catch and yields null.
			result.setResultCode(json.getString("resultCode"));
			result.setMsg(json.getString("msg"));
			if (json.has("token"))
			{
				result.setToken(json.getString("token"));
			}
			if (json.has("idnName"))
			{
				result.setIdnName(json.getString("idnName"));
			}
			if (json.has("data"))
			{
				// getString yields the JSON text of a nested object, so Gson can parse it; a
				// String target keeps that raw text unchanged.
				String dataJson = json.getString("data");
				if (t == String.class)
				{
					result.setData((T) dataJson);
				}
				else
				{
					result.setData(getGson().fromJson(dataJson, t));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, jsonString);
			result = null;
		}
		return result;
	}

	// 键为State Msg Data, Data转换为t类型
	@SuppressWarnings("unchecked")
	public static <T> ResultData2<T> toResultData2(String jsonString, Class<T> t)
	{
		ResultData2<T> result = null;
		try
		{
			JSONObject json = new JSONObject(jsonString);
			result = new ResultData2<>();
			result.setState(json.getBoolean("State"));
			result.setMsg(json.getString("Msg"));
			if (json.has("Data"))
			{
				String dataJson = json.getString("Data");
				if (t == String.class)
				{
					result.setData((T) dataJson);
				}
				else
				{
					result.setData(getGson().fromJson(dataJson, t));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, jsonString);
			result = null;
		}
		return result;
	}

	// 数据种类为list的json字符串转换,键需为resultCode msg data
	public static <T> ResultList<T> toResultList(String jsonString, Class<T> t)
	{
		ResultList<T> list = null;
		try
		{
			JSONObject json = new JSONObject(jsonString);
			list = new ResultList<T>();
			list.setCode(json.getString("resultCode"));
			list.setMsg(json.getString("msg"));
			if (json.has("token"))
			{
				list.setToken(json.getString("token"));
			}
			if (json.has("idnName"))
			{
				list.setIdnName(json.getString("idnName"));
			}
			if (json.has("data"))
			{
				// A JSONException from a malformed or non-array data value is caught below, so the
				// whole result becomes null.
				List<T> listData = jsonToArray(json.getString("data"), t);
				list.setData(listData);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, jsonString);
			list = null;
		}
		return list;
	}

	public static <T> List<T> jsonToArray(String jsonString, Class<T> t) throws JSONException
	{
		JSONArray array = new JSONArray(jsonString);
		int count = array.length();
		List<T> list = new ArrayList<>();
		JSONObject jo;
		for (int i = 0; i < count; i++)
		{
			// Every element must be a JSON object, since getJSONObject throws otherwise; even a
			// String target receives the object's JSON text, not a bare string.
			jo = array.getJSONObject(i);
			if (t == String.class)
			{
				list.add(t.cast(jo.toString()));
			}
			else
			{
				list.add(getGson().fromJson(jo.toString(), t));
			}
		}
		return list;
	}

	/**
	 * 使用Initialization On Demand Holder 实现单例
	 */
	private static class GsonHolder
	{
		private static final Gson INSTANCE = new Gson();
	}

}
