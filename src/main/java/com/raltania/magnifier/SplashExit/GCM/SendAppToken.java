/*
 * Posts a device token and the app id as form fields to Globals.url_gcm on a background thread,
 * then reads the reply as JSON and, when its "status" field is true, sets the TOKEN flag in shared
 * preferences through Globals. The caller supplies a Context when constructing the task and the
 * token as the first execute argument, and onPostExecute adds nothing to the base behaviour.
 */
package com.raltania.magnifier.SplashExit.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raltania.magnifier.SplashExit.Global.Globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendAppToken extends AsyncTask<String, Void, Void>
{
	Context context;
	JSONObject json;
	InputStream inputStream;
	int statusCode;

	public SendAppToken(Context context)
	{
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... tokens)
	{

		// execute must be given at least one string, since this index lies outside any try block;
		// only the first string is sent.
		String token = tokens[0];
		Log.i("Token",token);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost=new HttpPost(Globals.url_gcm);
		HttpResponse httpResponse;
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add( new BasicNameValuePair("app_id",Globals.APP_ID) );
			nameValuePairs.add( new BasicNameValuePair("device_token",token));

			// The pairs go as a URL-encoded form body, so the server receives app_id and
			// device_token fields.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpResponse=httpClient.execute(httppost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
		}
		catch (Exception e)
		{
			// Any failure while building or sending the request ends the task here, so the reading
			// block below only runs once a response exists.
			Log.e("Fail bg1", e.toString());
			return null;
		}

		try
		{

			inputStream = httpResponse.getEntity().getContent();
			// The body is decoded as ISO-8859-1 and its lines are joined without separators before
			// being parsed as one JSON object.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"),8);
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				System.out.println(builder);
			}
			inputStream.close();
			json = new JSONObject(builder.toString());
			Log.e("token: ", " "+json );
			if(json!=null){
				// getBoolean throws when "status" is missing or not a boolean, and the empty catch
				// then leaves the preference unchanged, as does any parse or read failure.
				if(json.getBoolean("status")){
					Globals.setPrefBoolean(context,Globals.TOKEN,true);
				}
			}

		}
		catch (Exception e)
		{
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
	}
}
