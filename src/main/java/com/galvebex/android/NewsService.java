/*
 * Downloads a JSON news feed with an HTTP GET and turns each top-level entry into a ListData item
 * for a list. Both methods follow the same path. They open the URL and read the whole body through
 * StreamTool. They parse the body as one JSONObject whose values are entry objects, fill defaults
 * for blank fields, and prepend each item. getJSONLastNews2 drops thumbnails and prefixes titles
 * with the entry's category. On a non-200 response each method returns twelve references to one
 * placeholder error item rather than an empty list.
 */
package com.galvebex.android;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//功能：对传送的JSON文件进行处理

public class NewsService {
	/**
	 * The network call runs on the calling thread and blocks it, with a read timeout of 20 * 1000
	 * ms, that is 20 seconds.
	 */
	public static List<ListData> getJSONLastNews(String jsonpath) throws Exception {//返回一个包含许多ListData对象的链表
        List<ListData> list = new ArrayList<ListData>();
 	    URL url = new URL(jsonpath); //设置获取的地址
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(20 * 1000);
        conn.setRequestMethod("GET");
        // Asking for the response code sends the request. Only exactly 200 takes this branch; any
        // other status, even another 2xx, gets the placeholder list.
        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {//当请求响应代码为200(请求完全成功)时
        	InputStream inStream = conn.getInputStream(); //利用Java的IO来读取输入数据
        	byte[] data = StreamTool.readInputStream(inStream);
            // The bytes are decoded with the platform default charset.
            String json = new String(data);
            // The body must be a JSON object, not an array; otherwise JSONException propagates out
            // of the method.
            JSONObject jsonObject = new JSONObject(json); //利用相应包内的函数构造JsonObject类
            Integer id;
            String title, img, content, date, idtext;
            // Each top-level value must be an object with id, title, thumbnail, author and date
            // keys. If one key is missing, getString throws, the whole call fails and no partial
            // list is returned.
            for(int i=0;i<jsonObject.length();i++){//从JSON文件逐条读取数据
            	idtext = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("id");
            	title = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("title");
            	img = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("thumbnail");
            	// The entry's author field is what the item shows as its content.
            	content = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("author");
            	date = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("date");
            	// A thumbnail with no "http" anywhere in it, such as a bare relative path, becomes
            	// "nopic". So the .JPG rewrite below only touches values that contain "http".
            	if(img.equals("")||(img.indexOf("http")==-1)){img="nopic";}//检查一下读取得到的数据是否正确,若错误,则内容修改为预设值
        		if(title.equals("")){title="loading...";}
        		if(content.equals("")){content="本周刊讯";}
        		if(idtext.equals("")){idtext="0";}
        		// After the blank-to "0" default, a non-numeric id such as "12a" makes
        		// Integer.valueOf throw NumberFormatException, which ends the whole call.
        		id = Integer.valueOf(idtext);
        		if(date.equals("")){date="date";}
            	// replace rewrites every ".JPG" in the string, not only the final extension.
            	if(img.indexOf(".JPG")!=-1){img=img.replace(".JPG", ".jpg");}//将大写的.JPG扩展名转换成小写的,便于处理
            	ListData listdata = new ListData();
            	//将已知的数据存入ListData对象
            	listdata.setTitle(title);
            	listdata.setImg(img);
            	listdata.setContent(content);
            	listdata.setId(id);
            	listdata.setDate(date);
            	// Prepending reverses the order: if names() yields a, b, c, the returned list is
            	// c, b, a.
            	list.add(0, listdata);//每条数据插入到链表头部
            }
            conn.disconnect();
        } else { //当请求响应代码不为200时(特殊情况处理)
    		String img = "nopic";
    		String title = "读取失败,请稍后再试。";
    		String content = "loading...";
    		Integer id = 0;
    		String date = "date";
    		ListData listdata = new ListData();
        	listdata.setTitle(title);
        	listdata.setImg(img);
        	listdata.setContent(content);
        	listdata.setId(id);
        	listdata.setDate(date);
        	// The same ListData instance is added all twelve times, so changing one element
        	// changes every one.
        	for(int i=0;i<12;i++){list.add(listdata);}
             conn.disconnect();
        }
      return list;//返回JSON文件的内容
	}
	/**
	 * Same fetch and parse as getJSONLastNews, but it reads a category key instead of thumbnail.
	 * Every entry must therefore have id, title, author, date and category.
	 */
	public static List<ListData> getJSONLastNews2(String jsonpath) throws Exception {
        List<ListData> list = new ArrayList<ListData>();
        URL url = new URL(jsonpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(20 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
          	InputStream inStream = conn.getInputStream();
          	byte[] data = StreamTool.readInputStream(inStream);
              String json = new String(data);
              JSONObject jsonObject = new JSONObject(json);
              Integer id;
              String title, img, content, date, category, idtext;
              for(int i=0;i<jsonObject.length();i++){//从JSON文件读取数据
              	idtext = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("id");
              	title = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("title");
              	content = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("author");
              	date = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("date");
              	category = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("category");
              	// No thumbnail is read here, so every item gets the "nopic" image.
              	img = "nopic";
          		if(title.equals("")){title="loading...";}
          		else{title = category + " | " + title;}
          		if(content.equals("")){content="本周刊讯";}
          		if(idtext.equals("")){idtext="0";}
          		id = Integer.valueOf(idtext);
          		if(date.equals("")){date="date";}
              	
              	ListData listdata = new ListData();
              	listdata.setTitle(title);
              	listdata.setImg(img);
              	listdata.setContent(content);
              	listdata.setId(id);
              	listdata.setDate(date);
              	list.add(0, listdata);//每条数据插入到链表头部
              }
              conn.disconnect();
        } else { //当请求响应代码不为200时
    		String img = "nopic";
    		String title = "读取失败,请稍后再试。";
    		String content = "loading...";
    		Integer id = 0;
    		String date = "date";
    		ListData listdata = new ListData();
        	listdata.setTitle(title);
        	listdata.setImg(img);
        	listdata.setContent(content);
        	listdata.setId(id);
        	listdata.setDate(date);
        	// As above, these are twelve references to the one placeholder object.
        	for(int i=0;i<12;i++){list.add(listdata);}
             conn.disconnect();
        }
      return list;
	}
}
