/*
 * Sends a successful response body to the most specific callback: a JSON object becomes a
 * BaseJSONObject, an array stays a JSONArray, and any other top-level value goes to the String
 * callback. Subclasses override the onSuccess they need, and the empty bodies here drop the other
 * shapes. Parse errors and exceptions thrown by the callbacks go to onFailure with the raw body.
 */
package http;

import android.text.TextUtils;

import com.lanvitor.thumbelina.app.model.BaseJSONObject;
import com.lanvitor.thumbelina.app.utils.util.LanvitorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
	public void onSuccess(BaseJSONObject response){
		
	}
	public void onSuccess(JSONArray response) throws Exception {

	}
	@Override
	public void onSuccess(String response) {

	}
	@Override
	protected void handleSuccessMessage(String responseBody) {
		super.handleSuccessMessage(responseBody);
			try {
				 // This parse only finds the top-level type. An empty body makes nextValue throw
				 // JSONException, which ends in onFailure.
				 Object jsonResponse = parseResponse(responseBody);
	    		 if(jsonResponse instanceof JSONObject) {
	    			 // BaseJSONObject gets the cleaned raw text rather than the parsed object, so
	    			 // the body is parsed a second time.
	    			 onSuccess(new BaseJSONObject(returnResponse(responseBody)));
	    		 }else if(jsonResponse instanceof JSONArray) {
	    			 onSuccess((JSONArray)jsonResponse);
	    		 }else {
	    			 onSuccess(responseBody);
                     LanvitorUtil.LOG("response",responseBody);
	    		 } 
			}
			catch (JSONException e)
			{
                e.printStackTrace();
                onFailure(e,responseBody);
                LanvitorUtil.LOG("JSONException", e.getMessage());
			}
            catch (Exception e)
            {
                e.printStackTrace();
                onFailure(e,responseBody);
                LanvitorUtil.LOG("Exception", e.getMessage());
            }
	}
	
	protected Object parseResponse(String responseBody) throws JSONException {
		//解析json数据，返回json对象  
        return new JSONTokener(responseBody).nextValue();
	}
	
	/**
	 * Null or empty input is returned unchanged. Otherwise every carriage return is removed, so
	 * "{\"a\":1}\r\n" becomes "{\"a\":1}\n".
	 */
	protected String returnResponse(String responseBody) throws JSONException
    {
        if(!TextUtils.isEmpty(responseBody))
            responseBody = responseBody.replaceAll("\r","");
		return responseBody;
	}
}
