/*
 * Synchronous HTTP helpers built on two stacks: sendget, sendPost and sendgGetima use java.net
 * connections, while sendhttpgetClient, post and httpPostWithJSON each create a new Apache
 * DefaultHttpClient. The methods share no state, so each call blocks the calling thread until its
 * own response is read. They report failure differently: sendget gives null on an exception but ""
 * on a non-200 status, sendPost gives "" or partial text, post returns the body for any status,
 * and the rest return null. Only sendget reads stored data, a cookie from SharedPreferences for
 * logout URLs.
 */
package com.brivalio.hyshop.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("unused")
public class Http_util {
	    /**
	     * 向指定 URL 发送GET方法的请求
	     * 
	     * @param url
	     *            发送请求的 URL
	     * @param Params
	     *            请求参数，会被编码后拼接到 URL 后面
	     * @param context 
	     * @return URL 所代表远程资源的响应结果
	     * @throws UnsupportedEncodingException 
	     */
	    public static String sendget(String url, Map<String, String> Params, Context context) throws UnsupportedEncodingException {
	    	if (Params != null) {
	    		StringBuffer urlbuffer = new StringBuffer(url);
	    		
	    		urlbuffer.append("?");
	    		for (Map.Entry<String, String> entry:Params.entrySet()) {
	    			
	    			// URLEncoder turns spaces into "+" and escapes "&" and "=", so a key or value
	    			// cannot split into extra pairs.
	    			urlbuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	    			urlbuffer.append("=");
	    			urlbuffer.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	    			urlbuffer.append("&");
				}
	    		
	    		// 去掉末尾多余的 "&"
	    		url = urlbuffer.toString().substring(0, urlbuffer.toString().length()-1);
	    		
	    		
			}
	        
			
	        // Stays "" when the status is not 200. When an exception is caught the result is null,
	        // so callers can tell a failed request from an empty body.
	        String result = "";
	        BufferedReader in = null;
	        System.out.println(url);
	  
	        try {
	        	System.out.println(url+"===============================");
	            URL realUrl = new URL(url);
	            // 打开和URL之间的连接
	            HttpURLConnection conn = (HttpURLConnection) (realUrl.openConnection());
	         // 设置读取超时为5秒
	            conn.setReadTimeout(5000);
	            // Only URLs containing "user/logout" send the cookie stored under "CookieStr" in
	            // the private preferences file of that name; this is the one place context is
	            // used.
	            if (url.contains("user/logout")) {
	            	SharedPreferences sharePreference = context.getSharedPreferences("CookieStr", Context.MODE_PRIVATE);  
	            	String CookieStr = sharePreference.getString(
							"CookieStr", null);
	            	conn.setRequestProperty("Cookie", CookieStr);
				}
	            
	            // 设置通用的请求属性
	            conn.setRequestProperty("accept", "*/*");
	            conn.setRequestProperty("connection", "Keep-Alive");
	            conn.setRequestProperty("user-agent",
	                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
	            // 建立实际的连接
	            conn.connect();
	            // 获取所有响应头字段
	            Map<String, List<String>> map = conn.getHeaderFields();
	            // 遍历所有的响应头字段
	            for (String key : map.keySet()) {
	                System.out.println(key + "--->" + map.get(key));
	            }
	            System.out.println(conn.getResponseCode());
	            // 定义 BufferedReader输入流来读取URL的响应
	         if (conn.getResponseCode() == 200) {
	        	 in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	            
	            String line;
	            // Each line gets a leading "\n", so a body with lines "a" and "b" returns
	            // "\na\nb", with the original line endings replaced.
	            while ((line = in.readLine()) != null) {
	                result += "\n" + line;
	            }
			}
	         
	            
	         
	            
	        } catch (Exception e) {
	            System.out.println("发送GET请求出现异常！" + e);
	            e.printStackTrace();
	            result = null;
	        }
	        // 使用finally块来关闭输入流
	        finally {
	            try {
	                // in is set only after a 200 response opened the body, so other paths have
	                // nothing to close.
	                if (in != null) {
	                    in.close();
	                }
	            } catch (IOException ex) {
	                ex.printStackTrace();
	            }
	        }
	        return result;
	    }
	        
	        
	     // 向指定 URL 发送POST方法的请求
	     public static String sendPost(String url, String param) {
	         // param is written as the raw body without encoding, so the caller must pass a ready
	         // form such as "a=1&b=2". The catch only logs, so a failure yields "" or the lines
	         // read before the error, never null.
	         PrintWriter out = null;
	         BufferedReader in = null;
	         String result = "";
	         try {
	             URL realUrl = new URL(url);
	             // 打开和URL之间的连接
	             URLConnection conn = realUrl.openConnection();
	             // 设置通用的请求属性
	             conn.setRequestProperty("accept", "*/*");
	             conn.setRequestProperty("connection", "Keep-Alive");
	             conn.setRequestProperty("user-agent",
	                     "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
	             // 发送POST请求必须设置这两行
	             conn.setDoOutput(true);
	             conn.setDoInput(true);
	             out = new PrintWriter(conn.getOutputStream());
	             out.print(param); //注意这里是out.print  out是 PrintWriter的一个实例
	             out.flush(); //刷新输出流的 缓冲
	             // 定义BufferedReader输入流来读取URL的响应
	             in = new BufferedReader(
	                     new InputStreamReader(conn.getInputStream()));
	             String line;
	             // No status is checked: for an error status getInputStream throws IOException,
	             // which leaves the empty result; lines get a leading "\n" as in sendget.
	             while ((line = in.readLine()) != null) {
	                 result += "\n" + line;
	             }
	         } catch (Exception e) {
	             System.out.println("发送POST请求出现异常！" + e);
	             e.printStackTrace();
	         }
	         //使用finally块来关闭输出流、输入流
	         finally {
	             try {
	                 // PrintWriter.close does not throw IOException, so in is still closed after
	                 // out.
	                 if (out != null) {
	                     out.close();
	                 }
	                 if (in != null) {
	                     in.close();
	                 }
	             } catch (IOException ex) {
	                 ex.printStackTrace();
	             }
	         }
	         return result;
	      }
	     
	     
	     /**
	      * Each call builds a new client with default timeouts and shuts it down at the end. Only a 200 response yields a body;
	      * any other status or any exception returns null.
	      */
	     public static String sendhttpgetClient(String httpurl){
	    		HttpGet httpRequest=new HttpGet(httpurl);
	   		HttpClient httpclient=new DefaultHttpClient();
	   		try
	   		{
	   			HttpResponse httpResponse=httpclient.execute(httpRequest);
	   			if(httpResponse.getStatusLine().getStatusCode()==200)
	   			{
	   				// The whole body is read into a String before finally shuts the connection
	   				// manager down, so the returned text does not depend on the connection.
	   				String strResult=EntityUtils.toString(httpResponse.getEntity());
	   				
	   				// The helper returns the body unchanged, so line breaks stay in the result.
	   				strResult=eregi_replace("(\r\n|\r|\n|\n\r)","",strResult);
	   				return strResult;
	   			}
	   		}
	   		catch (ClientProtocolException e)
	   		{
	   			e.printStackTrace();
	   		} catch (IOException e) {
	   			e.printStackTrace();
	   		} catch (Exception e) {
	   			e.printStackTrace();
	   		} finally {
	   			// 释放连接（包括没有读取的响应）
	   			httpclient.getConnectionManager().shutdown();
	   		}
	   		return null;
	   	}
	   	// 原样返回 strResult，不做任何替换
	   	private static String eregi_replace(String string, String string2,
	   			String strResult) {
	   		
	   		return strResult;
	   	}	
	     
	     
	  	/**
	  	 * Sends map as a UTF-8 form body with 20 s connect and read timeouts and returns the body
	  	 * for any status code, since the status is only printed. Every line, the last included,
	  	 * ends with the system line separator, so lines "a","b" give "a\nb\n" where that separator
	  	 * is "\n". Any exception, a null map or a timeout included, returns null.
	  	 */
	  	public static String post(String httpurl,Map<String,String> map){
	  		BufferedReader bufferedReader=null;
	  		try {
	  			HttpClient httpclient=new DefaultHttpClient();
	  			HttpPost httppost=new HttpPost(httpurl);
	  			//设置网络超时为20秒
	  			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,20*1000);
	  			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,20*1000);
	  			//设置参数
	  			List<NameValuePair>paramList=new ArrayList<NameValuePair>();
	  			
	  			System.out.println("出错了===========1==========");
	  			for (Map.Entry<String,String> entry:map.entrySet()) {
					// 值由下面的表单实体按UTF-8编码一次
					BasicNameValuePair basicName=new BasicNameValuePair(entry.getKey(), entry.getValue());
					paramList.add(basicName);
					System.out.println(entry.getKey());
				}
	  			System.out.println("出错了===========2==========");
	  			// Names and values are percent-encoded in UTF-8 with spaces as "+", e.g. {name: "a
	  			// b"} becomes name=a+b.
	  			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(paramList, "UTF-8");
	  			httppost.setEntity(entity);
	  			System.out.println("出错了===========3==========");
	  			HttpResponse response=httpclient.execute(httppost);
	  			System.out.println("出错了===========4==========");
	  			System.out.println(response.getStatusLine().getStatusCode()+"===================================");
	  			
	  			// The body is decoded with the platform default charset, not any charset the
	  			// response declares.
	  			bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	  		
	  			StringBuffer stringBuffer=new StringBuffer("");
	  			String line = "";
	  			String LineSeparator= System.getProperty("line.separator");
	  			while ((line = bufferedReader.readLine()) != null) {
	  				stringBuffer.append(line+LineSeparator);
	  			}
	  			// The finally closes the reader again on every path; a second close of a
	  			// BufferedReader has no effect.
	  			bufferedReader.close();
	  			String reString=stringBuffer.toString();
	  			System.out.println(reString+"===================================");
	  			
	  			return reString;
	  			
			} catch (Exception e) {
				System.out.println(e.toString());
				System.out.println("网络超时=====================");
			}
			finally{
				if (bufferedReader!=null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						System.out.println(e.toString());
					}
				}
			}
			return null;
			
		}
		/**
		  * 获取资源的方法
		  * @param urlAdr
		  * @return
		*/
		public static Bitmap sendgGetima(String urlAdr) {
			InputStream inputStream = null;
			try {
				URL url = new URL(urlAdr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(6000);
				// getResponseCode performs the request; any status but 200 returns null before a
				// stream exists, so finally has nothing to close.
				if (conn.getResponseCode() != 200) {
					return null;
				}
				inputStream = conn.getInputStream();
				// decodeStream returns null for bytes that are not a decodable image, so null can
				// mean a failed request or unreadable data.
				Bitmap thumbnailBitmap = BitmapFactory.decodeStream(inputStream);
				return thumbnailBitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		// 请求json数据返回json字符串
		public static String httpPostWithJSON(String url, String json) {
			// Sends json unchanged as a UTF-8 body, with the JSON content type on both the request
			// header and the entity; only status 200 yields text, anything else or any exception
			// returns null.
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader(HTTP.CONTENT_TYPE, "application/json");// 设置头文件
				StringEntity se = new StringEntity(json, "UTF-8");// 设置请求实体
				se.setContentType("application/json");
				se.setContentEncoding("UTF-8");
				httpPost.setEntity(se);
				HttpResponse result = httpClient.execute(httpPost);
				// 请求成功
				if (result.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = result.getEntity();
					// Takes the charset parameter of the entity's Content-Type, e.g.
					// "application/json; charset=GBK" gives "GBK", or null when there is none.
					String charset = EntityUtils.getContentCharSet(httpEntity);
					// 没有指明字符集的JSON按UTF-8读
					if (charset == null) {
						charset = "UTF-8";
					}
					InputStreamReader streamReader = new InputStreamReader(
							httpEntity.getContent(), charset);
					StringBuilder strBuilder = new StringBuilder();
					// Only count chars are appended per read, so a short final chunk adds no
					// leftover characters from the previous one.
					char[] temp = new char[1024];
					int count;
					while ((count = streamReader.read(temp)) != -1) {
						strBuilder.append(temp, 0, count);
					}
					streamReader.close();
					return strBuilder.toString();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	 
			return null;
		}	
	     
	     
}
