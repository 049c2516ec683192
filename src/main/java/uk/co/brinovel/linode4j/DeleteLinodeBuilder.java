/*
 * Sends linode.delete for one Linode ID and returns the reply as text or as a JsonNode. The
 * constructor seeds the parameters map with the required values. withSkipChecks adds an optional
 * flag to the same map and returns the builder for chaining. asString or asJson then turns the map
 * into a request, so the flag must be set before either is called for it to be included.
 */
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

public final class DeleteLinodeBuilder {

    private RestTemplate restTemplate;
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    public DeleteLinodeBuilder(String apiKey, Integer linodeId) {
    	this.restTemplate = new RestTemplate();
    	this.parameters = new HashMap<String, Object>();
    	this.postParameters = new HashMap<String, Object>();


    	this.parameters.put("api_key", apiKey);
		this.parameters.put("LinodeID", linodeId);

		this.parameters.put("api_action", "linode.delete");

    }

   // optional parameters
	public DeleteLinodeBuilder withSkipChecks(Boolean skipChecks) {
		// The flag goes into the same map as the required values, so it is sent as skipChecks=true
		// or skipChecks=false; null keeps the entry but leaves it out of the URL, and a second
		// call overwrites the first.
		this.parameters.put("skipChecks", skipChecks);
		return this;
	}

	public String asString() {
		UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");

    	for(String key : parameters.keySet()) {
    		Object maybeParam = parameters.get(key);
    		// A null from withSkipChecks(null), or a null ID, is dropped here rather than sent as
    		// the text null.
    		if (maybeParam != null) b.queryParam(key, maybeParam.toString());
    	}

    	String uriString = b.build().toUriString();

    	if(HttpMethod.POST.equals(methodType)) {
    		UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
    		for(String key : postParameters.keySet()) {
				postParamBuilder.queryParam(key, postParameters.get(key).toString());
    		}
    		String postParameterString = postParamBuilder.build().toUriString();

	        String result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
	        return result;
    	} else {
	        String result = restTemplate.getForObject(uriString, String.class, parameters);
	        return result;
    	}
	}

	public JsonNode asJson() {
		UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
    	for(String key : parameters.keySet()) {
      		Object maybeParam = parameters.get(key);
    		// Variable names match map keys exactly, so skipChecks={skipChecks} is filled from the
    		// stored Boolean's string form.
    		if (maybeParam != null) b.queryParam(key, "{" + key + "}");
    	}
    	String uriString = b.build().toUriString();

    	if(HttpMethod.POST.equals(methodType)) {
    		HttpHeaders headers = new HttpHeaders();
    		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

	    	UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
	    	for(String key : postParameters.keySet()) {
	    		Object maybeParam = postParameters.get(key);
				if (maybeParam != null) postParamBuilder.queryParam(key, maybeParam.toString());
	    	}
	    	String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?","");
        	HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);

	        JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
	        return result;
    	} else {
	        // Each call repeats the request; the JSON reply is mapped to a JsonNode, and an error
	        // status makes RestTemplate throw.
	        JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
	        return result;
    	}
	}
}
