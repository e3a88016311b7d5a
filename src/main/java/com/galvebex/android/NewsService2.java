/*
 * Fetches a JSON feed with an HTTP GET and maps each top-level entry to a ListData_zl with title,
 * thumbnail, id, date, intro and issue. The body is read through StreamTool and parsed as one
 * JSONObject. Blank title, id and date get defaults, and blank or non-http thumbnails become
 * "nopic". Items are prepended, so the list is in reverse of the order names() gives. A non-200
 * response returns twelve references to one placeholder item instead.
 */
package com.galvebex.android;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//功能:对传送的JSON文件进行处理

public class NewsService2 {
	public static List<ListData_zl> getJSONLastNews(String jsonpath) throws Exception{
        List<ListData_zl> list = new ArrayList<ListData_zl>();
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
            String title, img, date, intro, issue, idtext;
            for(int i=0;i<jsonObject.length();i++){
            	// Each entry must have id, title, thumbnail, date, intro and issue keys; if any is
            	// missing, getString throws and the whole call fails.
            	idtext = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("id");
            	title = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("title");
            	img = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("thumbnail");
            	date = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("date");
            	intro = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("intro");
            	// intro and issue are stored as read, with no default when they are blank.
            	issue = jsonObject.getJSONObject((String) jsonObject.names().get(i)).getString("issue");
            	if(img.equals("")||(img.indexOf("http")==-1)){img="nopic";}
        		if(title.equals("")){title="loading...";}
        		if(idtext.equals("")){idtext="0";}
        		// A non-numeric id throws NumberFormatException out of the method; a blank one
        		// becomes 0 first.
        		id = Integer.valueOf(idtext);
        		if(date.equals("")){date="date";}
            	// ".JPG" is lowercased only in values that passed the "http" check above, because
            	// others are already "nopic".
            	if(img.indexOf(".JPG")!=-1){img=img.replace(".JPG", ".jpg");}
            	
            	ListData_zl listdata = new ListData_zl();
            	listdata.setTitle(title);
            	listdata.setImg(img);
            	listdata.setId(id);
            	listdata.setDate(date);
            	listdata.setIntro(intro);
            	listdata.setIssue(issue);
            	
            	list.add(0, listdata);//每条数据插入到链表头部
            }
            conn.disconnect();
        } else { //当请求响应代码不为200时
    		String img = "nopic";
    		String title = "读取失败,请稍后再试。";
    		String content = "loading...";
    		Integer id = 0;
    		String date = "date";
    		// The placeholder sets content, and never calls setIntro or setIssue, unlike the items
    		// built in the success branch.
    		ListData_zl listdata = new ListData_zl();
        	listdata.setTitle(title);
        	listdata.setImg(img);
        	listdata.setContent(content);
        	listdata.setId(id);
        	listdata.setDate(date);
        	// One ListData_zl object is added twelve times, so all elements share its state.
        	for(int i=0;i<12;i++){list.add(listdata);}
             conn.disconnect();
        }
      return list;
	}
}
