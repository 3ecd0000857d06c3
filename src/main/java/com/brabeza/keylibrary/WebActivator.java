package com.brabeza.keylibrary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;

/**
 * This client class encapsulates the HTTP calls necessary to convert a raw license key to an activated raw
 * license key.
 */
public class WebActivator
{

    /**
     * Field names must match the JSON keys the server returns, since Gson fills them by name.
     */
    private class SuccessJson
    {
        public String activatedKey;
        public String activationId;

    }

    private class ErrorJson
    {
        public String errorMsg;

    }

    /**
     * Read once per instance, so set the system property before constructing the activator.
     */
    private String url = System.getProperty("keylibrary.activationUrl", "https://activation.example/api/v1/activatedKeys");

    /**
     * Will set all the properties of an activation result. If the activation is successful, this will include the raw
     * activated license key and the activation id.
     *
     * @param licenseKey is the raw license key to activate.
     * @param name is the name of the user.
     * @param email is the email of the user.
     * @return when the server returns a 2xx code, the license key is available, else the error is reported.
     * If the request or json serialization fails, an empty failed result is returned.
     */
    public WebActivationResult Activate(String licenseKey, String name, String email) throws Exception
    {
        // The client is closed when the block exits, whether it succeeds or throws.
        try (CloseableHttpClient httpClient = HttpClients.createDefault())
        {
            JSONObject obj = new JSONObject();
            obj.put("licenseKey", licenseKey);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("source", "app");

            StringWriter out = new StringWriter();
            obj.writeJSONString(out);
            String jsonPayload = out.toString();

            StringEntity entity = new StringEntity(jsonPayload);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-type", "application/json");

            // Status and body are read inside the handler, so the body is consumed before execute
            // returns. A response without an entity gives a null body.
            ResponseHandler<String[]> responseHandler = new ResponseHandler<String[]>()
            {

                @Override
                public String[] handleResponse(final HttpResponse response) throws ClientProtocolException, IOException
                {
                    String[] responseArray = new String[2];
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();

                    responseArray[0] = Integer.toString(status);
                    responseArray[1] = (entity != null) ? EntityUtils.toString(entity) : null;

                    return responseArray;
                }
            };

            String[] response = httpClient.execute(httpPost, responseHandler);

            //convert raw json to activation object. Deserialization uses the above private classes
            Gson gson = new GsonBuilder().create();
            // Only 2xx counts as success. Any other status is parsed as an error body carrying
            // errorMsg.
            int responseStatus = Integer.parseInt(response[0]);
            if (responseStatus >= 200 && responseStatus < 300)
            { //success
                // Gson returns null for a null body, which throws on the next line. A missing
                // activatedKey or activationId makes the WebActivationResult constructor throw.
                // Either case ends in the empty failed result below.
                SuccessJson activationKeyJson = gson.fromJson(response[1], SuccessJson.class);
                return new WebActivationResult(activationKeyJson.activatedKey, activationKeyJson.activationId);
            } else
            { //failure
                // A null body throws on the next line and ends in the empty result. A missing
                // errorMsg leaves ErrorMessage null.
                ErrorJson errorJson = gson.fromJson(response[1], ErrorJson.class);
                return new WebActivationResult(responseStatus, errorJson.errorMsg);
            }
        } catch (Exception ex)
        {
            // Every failure ends here, including network errors and unreadable JSON. Callers tell
            // it apart from a server error by ErrorCode 0.
            return new WebActivationResult();
        }
    }
}
