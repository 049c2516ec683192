package uk.co.brinovel.linode4j;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 *   linode.ip.swap
 */
public final class SwapIpBuilder {

    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    /**
     * GET by default, and this class never changes it.
     */
    private HttpMethod methodType = HttpMethod.GET;

    /**
     *
     * @param apiKey api key
     * @param ipAddressId The unique ID of the IPAddress to be swapped with the IP address specified in withIPAddressID
     *
     */
    public SwapIpBuilder (String apiKey, Integer ipAddressId){
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // The swap partner comes from withWithIPAddressId or withToLinodeId. This class enforces
        // neither, and an unset one is simply absent from the query.
        parameters.put("IPAddressID", ipAddressId);
        parameters.put("api_action", "linode.ip.swap");
    }
    /**
     *  The id of ipAddress to be swapped with the IP address specified in IPAddressID
     * @param withIPAddressId withIPAddressId
     */
    public SwapIpBuilder withWithIPAddressId (Integer withIPAddressId){
        // put overwrites, so the last call wins. Passing null keeps the key but drops it from the
        // request.
        parameters.put("withIPAddressID", withIPAddressId);
        return this;
    }
    /**
     *  The ID of the Linode to receive the public IPv4 address specified in IPAddressID
     * @param toLinodeId toLinodeId
     */
    public SwapIpBuilder withToLinodeId (Integer toLinodeId){
        // Returns this so calls chain before asString or asJson.
        parameters.put("toLinodeID", toLinodeId);
        return this;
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
                // Values go in literally here; asJson inserts "{key}" templates instead.
                builder = builder.queryParam(key, maybeParam.toString());
            }
        }
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");            
            for (String key : postParameters.keySet()) {
                postParamBuilder = postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            String result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
            return result;
        } else {
            // parameters is also the URI variable map for any "{name}" in uriString.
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
                // With both options set, the query reads e.g.
                // "IPAddressID={IPAddressID}&withIPAddressID={withIPAddressID}&toLinodeID={toLinodeID}"
                // in HashMap order. RestTemplate fills and encodes each one.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
           HttpHeaders headers = new HttpHeaders();
           headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            
            // Pairs the form body with its APPLICATION_FORM_URLENCODED header.
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        } else {
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}
