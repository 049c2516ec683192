package uk.co.brinovel.linode4j;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 *   account.updatecard
 */
public final class UpdateAccountCardBuilder {

    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    /**
     * POST, so that the card number and the key travel in a form body rather than in the URL.
     */
    private HttpMethod methodType = HttpMethod.POST;

    /**
     *
     * @param apiKey api key
     * @param ccExpMonth The month a credit card expires
     * @param ccExpYear The year a credit card expires
     * @param ccNumber The credit card number
     *
     */
    public UpdateAccountCardBuilder (String apiKey, Integer ccExpMonth, Integer ccExpYear, String ccNumber){
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();
        postParameters.put("api_key", apiKey);
        parameters.put("ccExpMonth", ccExpMonth);
        parameters.put("ccExpYear", ccExpYear);
        // ccNumber is a String, since card numbers run to 19 digits. Like the key, it travels in
        // the form body, out of the URL that servers and proxies log.
        postParameters.put("ccNumber", ccNumber);
        // A null argument stays in the map, but the send methods leave it out of the request.
        parameters.put("api_action", "account.updatecard");
    }
    
        
    /**
     * If any of your parameters are invalid this will fail with an HttpClientErrorException containing details why
     *
     * @return the response body as a String
     */
    public String asString(){
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if(maybeParam != null){
                // toString is only called on non-null values.
                builder = builder.queryParam(key, maybeParam.toString());
            }
        }
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
            // The body is posted as a form, as in asJson: form-encoded values, no leading "?".
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, URLEncoder.encode(maybeParam.toString(), StandardCharsets.UTF_8));
                }
            }
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            String result = restTemplate.postForObject(uriString, new HttpEntity<String>(postParameterString, headers), String.class, parameters);
            return result;
        } else {
            String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }
    

    /**
     * If any of your parameters are invalid this will fail with an HttpClientErrorException containing details why
     *
     * @return the response body as a JsonNode
     */
    public JsonNode asJson(){
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if(maybeParam != null){
                // RestTemplate fills placeholders such as "ccExpMonth={ccExpMonth}" from
                // parameters at send time, so each placeholder name must be a key in parameters.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
           HttpHeaders headers = new HttpHeaders();
           headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // queryParam needs a base URL. The dummy one is stripped again below to leave
            // "k=v&k2=v2".
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, URLEncoder.encode(maybeParam.toString(), StandardCharsets.UTF_8));
                }
            }
            // The prefix match is a regex, hence the escaped "?".
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        } else {
            // Sends a GET to the API root with the expanded, encoded query.
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}
