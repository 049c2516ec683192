package uk.co.brinovel.linode4j;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

/**
 *   test.echo
 */
public final class TestEchoBuilder {

    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    /**
     * Stays GET in this class, so each send method uses getForObject.
     */
    private HttpMethod methodType = HttpMethod.GET;

    /**
     *
     * @param apiKey api key
     * @param mandatoryValueToEcho Any string value
     *
     */
    public TestEchoBuilder (String apiKey, String mandatoryValueToEcho){
        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<>();
        postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // Both values reach the server as query parameters. A null mandatoryValueToEcho is dropped
        // rather than sent.
        parameters.put("mandatoryValueToEcho", mandatoryValueToEcho);
        parameters.put("api_action", "test.echo");
    }
    /**
     *  Any string value. Demonstrates optional parameter handling
     * @param optionalValueToEcho optionalValueToEcho
     */
    public TestEchoBuilder withOptionalValueToEcho (String optionalValueToEcho){
        // Overwrites any earlier value. Passing null removes it from the request while the key
        // stays in the map.
        parameters.put("optionalValueToEcho", optionalValueToEcho);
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
                // Skipping nulls leaves unset options out of the URL.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");            
            for (String key : postParameters.keySet()) {
                // Post values are not null-checked here, so each must be non-null.
                postParamBuilder = postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            String result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
            return result;
        } else {
            // The URI string is expanded as a template, with parameters as its variables.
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
                // Produces e.g. "mandatoryValueToEcho={mandatoryValueToEcho}". RestTemplate
                // substitutes and encodes the value at send time.
                builder = builder.queryParam(key, "{" + key + "}");
            }
        }
        String uriString = builder.build().toUriString();
        if(HttpMethod.POST.equals(methodType)){
        
           HttpHeaders headers = new HttpHeaders();
           headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // The placeholder host only gives queryParam a base. Stripping its prefix below leaves
            // "k=v&k2=v2" as the body.
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");            
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if(maybeParam != null){
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            // "\\?" escapes the question mark because replaceAll reads a regex.
            String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");
            
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            
            JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        } else {
            JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }
}
