/*
 * Sends one message to a cloud service as an HTTP POST and turns the reply into a new message.
 * postData builds the URL from the router address, service name, version and message name. It then
 * picks the body: the message is marshalled as an object when no payload format is set, and for
 * octet-stream a stream payload is read into bytes while the attributes move into the query
 * string. It sets the context headers, writes the body and maps a bad status or a network failure
 * to an ACException. It then hands the open connection to parseClientResp, which rebuilds a
 * message from the x-zc headers and the body. The connection is disconnected in finally once
 * parsing returns, so the whole reply must be read inside parseClientResp.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 连接云端api,负责与云端进行http交互
 */
public class ACServiceSyncClient {
	private static final String TAG="ACServiceClient";
	private String routerAddr;
	private String serviceName ;
	private int serviceVersion;
	/**
	 * The message to send; getFullUrl reads its name and postData may replace its payload with the
	 * marshalled bytes.
	 */
	private ACMsg req;

	/**
	 * Only stores the values; nothing is sent until postData is called.
	 */
	public ACServiceSyncClient(String name,int version, String address, ACMsg req) {		
		this.req = req;
		this.serviceName=name;
		this.serviceVersion=version;
		this.routerAddr = address;

	}

	private String getFullUrl(String name,int version, String addr) {
		return addr + "/" + name + "/v"+version+"/"+ req.getName();

	}

	/**
	 * Returns the parsed reply, or throws an ACException whose code is the HTTP status or one of
	 * the MARSHAL_ERROR, TIMEOUT, INTERNET_ERROR, INTERNAL_ERROR or WRONG_PAYLOAD_FORMAT codes.
	 */
	public ACMsg postData() throws ACException {
		String urlStr = getFullUrl(serviceName,serviceVersion,routerAddr);
		String payloadFormat = req.getPayloadFormat();
		LogUtil.d(TAG, payloadFormat);
		// This length is sent as X-Zc-Content-Length. It is recomputed only when the message is
		// marshalled below, so a stream payload keeps whatever getPayloadSize reports.
		int length = req.getPayloadSize();
		byte[] content = req.getPayload();
		// A null format means no payload was set, so the whole message is marshalled as an object
		// instead.
		if (payloadFormat == null) {
			try {
				// 缺省使用上传对象数据
				content = ACObjectMarshaller.marshal(req);
			} catch (Exception e) {
				throw new ACException(ACException.MARSHAL_ERROR,e.getMessage());
			}
			payloadFormat = "application/x-zc-object";
			length = content.length;
			// The request now carries the marshalled bytes and format, so a later postData on it
			// takes the set-payload path.
			req.setPayload(content, payloadFormat);
		}
		// Only these three formats are sent; any other falls through to the WRONG_PAYLOAD_FORMAT
		// exception at the end.
		if (payloadFormat != null&& (payloadFormat.equals("application/x-zc-object")||payloadFormat.equals("application/octet-stream")||payloadFormat.equals("text/json"))) {
			if (payloadFormat.equals("application/octet-stream")){
				// A null byte payload means the data was given as a stream, so it is read fully
				// into memory and the stream is closed before sending.
				if (content==null) {
					InputStream stream = req.getStreamPayload();
					if (stream != null) {
						try {
							content = ACUtils.inToBytes(stream);
							req.closeStreamPayload();
						} catch (Exception e) {
							throw new ACException(ACException.INTERNAL_ERROR,e.toString());
						}
					}
				}

				// 流数据的消息属性以url参数的形式传递
				Set<String> keys = req.getKeys();
				// For octet-stream the body holds raw bytes, so the message attributes travel as
				// query parameters, each value URL-encoded.
				if (!keys.isEmpty())
				urlStr += "?";
				// For example, keys a and b with values "x y" and "1" append "?a=x+y&b=1": the "&"
				// goes only between pairs.
				Iterator<String> iters = keys.iterator();
				while (iters.hasNext()) {
					String k = iters.next();
					String tmpStr = req.get(k).toString();
					try{
				    	tmpStr = URLEncoder.encode(tmpStr, "utf-8");
				    }catch (UnsupportedEncodingException e) { 
				    }
					if (iters.hasNext())
						urlStr += k + "=" + tmpStr+ "&";
					else
						urlStr += k + "=" + tmpStr;
				}
			}

			LogUtil.d(TAG, urlStr);
			// Binary bodies are logged as a byte list. Text bodies are decoded with the platform
			// charset.
			if (payloadFormat.equals("application/octet-stream"))
				LogUtil.d(TAG, Arrays.toString(content));
			else
				LogUtil.d(TAG, content == null ? "" : new String(content));

			// Declared outside the try so that finally can disconnect it on every path, including
			// parse failures.
			HttpURLConnection connection = null;
			try {
				URL url = new URL(urlStr);
				connection = (HttpURLConnection) url.openConnection();
				// The configured values are multiplied by 1000 because these setters take
				// milliseconds.
				connection.setConnectTimeout(ACConfiguration.CONNECT_TIMEOUT * 1000);
				connection.setReadTimeout(ACConfiguration.READ_TIMEOUT * 1000);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", payloadFormat);
				
				connection.setRequestProperty("X-Zc-Content-Length",
						String.valueOf(length));
				// Each context header is sent only when its value is non-null, and the fixed
				// device-os and operation-type headers are added only when a context exists.
				if (req.getContext()!=null) {
					if(req.getContext().getMajorDomain()!=null) {
						connection.setRequestProperty("X-Zc-Major-Domain",req.getContext().getMajorDomain());
						LogUtil.d("ACHeader","X-Zc-Major-Domain:"+req.getContext().getMajorDomain());
					}
					if(req.getContext().getMajorDomainId()!=null) {
						connection.setRequestProperty("X-Zc-Major-Domain-Id",String.valueOf(req.getContext().getMajorDomainId()));
						LogUtil.d("ACHeader","X-Zc-Major-Domain-Id:"+req.getContext().getMajorDomainId());
					}
					if(req.getContext().getSubDomain()!=null){
						connection.setRequestProperty("X-Zc-Sub-Domain",req.getContext().getSubDomain());
						LogUtil.d("ACHeader","X-Zc-Sub-Domain:"+req.getContext().getSubDomain());
					}
					if(req.getContext().getAccessMode()!=null){
						connection.setRequestProperty("X-Zc-Access-Mode",req.getContext().getAccessMode());
						LogUtil.d("ACHeader","X-Zc-Access-Mode:"+req.getContext().getAccessMode());
					}
					if(req.getContext().getTraceId()!=null){
						connection.setRequestProperty("X-Zc-Trace-Id",req.getContext().getTraceId());
						LogUtil.d("ACHeader","X-Zc-Trace-Id:"+req.getContext().getTraceId());
					}
					if(req.getContext().getTraceStartTime()!=null){
						connection.setRequestProperty("X-Zc-Trace-Start-Time",req.getContext().getTraceStartTime());
						LogUtil.d("ACHeader","X-Zc-Trace-Start-Time:"+req.getContext().getTraceStartTime());
					}
					if(req.getContext().getTimestamp()!=null){
						connection.setRequestProperty("X-Zc-Timestamp",req.getContext().getTimestamp());
						LogUtil.d("ACHeader","X-Zc-Timestamp:"+req.getContext().getTimestamp());
					}
					if(req.getContext().getTimeout()!=null){
						connection.setRequestProperty("X-Zc-Timeout",req.getContext().getTimeout());
						LogUtil.d("ACHeader","X-Zc-Timeout:"+req.getContext().getTimeout());
					}
					if(req.getContext().getNonce()!=null){
						connection.setRequestProperty("X-Zc-Nonce",req.getContext().getNonce());
						LogUtil.d("ACHeader","X-Zc-Nonce:"+req.getContext().getNonce());
					}
					if(req.getContext().getUserId()!=null){
						connection.setRequestProperty("X-Zc-User-Id",req.getContext().getUserId());
						LogUtil.d("ACHeader","X-Zc-User-Id:"+req.getContext().getUserId());
					}
					if(req.getContext().getSignature()!=null){
						connection.setRequestProperty("X-Zc-User-Signature",req.getContext().getSignature());
						LogUtil.d("ACHeader","X-Zc-User-Signature:"+req.getContext().getSignature());
					}
					if(req.getContext().getMethodVersion()!=null){
						connection.setRequestProperty("X-Zc-Version",String.valueOf(req.getContext().getMethodVersion()));
						LogUtil.d("ACHeader","X-Zc-Version:"+req.getContext().getMethodVersion());
					}
					if(req.getContext().getPhoneId()!=null){
						connection.setRequestProperty("X-Zc-Phone-Id",String.valueOf(req.getContext().getPhoneId()));
						LogUtil.d("ACHeader","X-Zc-Phone-Id:"+req.getContext().getPhoneId());
					}
					connection.setRequestProperty("X-Zc-Device-Os","android");
					connection.setRequestProperty("X-Zc-Operation-Type","app");
				}

				// Output is enabled only for a non-empty body; an empty or null body still makes a
				// POST but writes nothing.
				if (content!=null && content.length > 0) {
					connection.setDoOutput(true);
					connection.connect();
					OutputStream out = connection.getOutputStream();
					out.write(content);
					out.flush();
					out.close();
				} else {
					connection.connect();
				}

				// Any status other than 200 becomes an ACException whose code is the HTTP status.
				if (connection.getResponseCode()!=200) {
					LogUtil.d(TAG,"errorCode:"+connection.getResponseCode()+"  errorMessage:"+connection.getResponseMessage());
					throw new ACException(connection.getResponseCode(),connection.getResponseMessage());
				}

				// 开始准备解析返回的消息
				return parseClientResp(connection);

			} catch (ConnectTimeoutException e) {
				throw new ACException(ACException.TIMEOUT, "connect timeout");
			} catch (SocketTimeoutException e) {
				throw new ACException(ACException.TIMEOUT, "request timeout");
			} catch (SocketException e) {
				throw new ACException(ACException.INTERNET_ERROR, "internet error");
			} catch (ACException e) {
				throw e;
			} catch (Exception e) {
				throw new ACException(ACException.INTERNAL_ERROR, e.toString());
			}finally {
				if (connection != null)
					connection.disconnect();
			}
		}
		throw new ACException(ACException.WRONG_PAYLOAD_FORMAT, "wrong request payload format");
	}

	/**
	 * Takes the message name from the x-zc-msg-name header, which is required. Each x-zc-msg-attr_
	 * header becomes an attribute keyed by its lower-cased suffix, so "X-Zc-Msg-Attr_Count: 3"
	 * becomes key "count" with value "3".
	 */
	private ACMsg parseClientResp(HttpURLConnection connection)
			throws Exception {
		ACMsg resp = new ACMsg();
		// 获取消息内容
		String msgName = null;
		InputStream in = null;
		Map<String, List<String>> headers = connection.getHeaderFields();
		if (headers !=null) {
			for (String headerName: headers.keySet()) {
				// HttpURLConnection lists the status line under a null header name, so that entry
				// is skipped.
				if(headerName!=null){
					if (headerName.toLowerCase().equals("x-zc-msg-name")) {
						msgName = connection.getHeaderField(headerName);
					} else if (headerName.toLowerCase().startsWith(
							"x-zc-msg-attr_")) {
						resp.put(
								headerName.toLowerCase().substring(
										"x-zc-msg-attr_".length()),
								connection.getHeaderField(headerName));
					}
					LogUtil.d(TAG, "header:[name:"+headerName+"---value:"+connection.getHeaderField(headerName)+"]");
				}
			}
		}
		LogUtil.d(TAG, "msgName:"+msgName);
		if (msgName==null || msgName.equals(""))
			throw new Exception("no msg name");
		resp.setName(msgName);
		// The content type must equal one of the three formats exactly, so a value with parameters
		// such as "text/json; charset=utf-8" is rejected.
		String payloadFormat = connection.getContentType();
		if (payloadFormat == null
				|| !(payloadFormat.equals("application/octet-stream")||payloadFormat.equals("application/x-zc-object")||payloadFormat.equals("text/json")))
			throw new Exception("invalid payloadFormat");
		LogUtil.d(TAG, "payloadFormat:"+payloadFormat);
		// Only a zero length is an empty body; an unknown length (-1), as with chunked replies, is
		// read to its end.
		if (connection.getContentLength()==0){
			// 消息体为空时不读取流
			LogUtil.d(TAG, "content length:0");
			resp.setPayload(new byte[0], payloadFormat);
		}else {
			in = connection.getInputStream();
			if (in == null)
				throw new Exception("invalid payload");
			// The stream is read here, since the connection is disconnected on return.
			if (payloadFormat.equals("application/octet-stream"))
				resp.setStreamPayload(new ByteArrayInputStream(ACUtils.inToBytes(in)), connection.getContentLength());
			else {
				// For object and JSON replies a body that reads as empty is an error, unlike the
				// declared zero-length case above.
				byte[] content = ACUtils.inToBytes(in);
				if (content ==null|| content.length==0) {
					throw new Exception("invalid payload");
				}
				LogUtil.d(TAG, "payload:"+new String(content));
				LogUtil.d(TAG, "setPayload");
				resp.setPayload(content, payloadFormat);
				// 解序列化

				if (payloadFormat.equals("application/x-zc-object")) {
					LogUtil.d(TAG, "start-unmarshal");
					ACObjectMarshaller.unmarshal(resp, content);
				}
			}
		}
		return resp;
	}
}
