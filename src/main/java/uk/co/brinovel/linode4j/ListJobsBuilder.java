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
 * Builder pattern implementation for linode.job.list Linode API call
 *
 */
public final class ListJobsBuilder {
    /**
     * One RestTemplate per builder, with default converters. asJson needs Jackson available to
     * build its JsonNode.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters by Linode name. A null value keeps that parameter out of the URL.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * @param apiKey Your Linode API key
     * @param linodeId LinodeID
     */
    public ListJobsBuilder(String apiKey, Integer linodeId) {
        this.restTemplate = new RestTemplate();
        this.parameters = new HashMap<>();
        this.postParameters = new HashMap<>();
        parameters.put("api_key", apiKey);
        // LinodeID is taken in the constructor because every call carries it. A null linodeId is
        // silently left out of the query, as is a null apiKey.
        parameters.put("LinodeID", linodeId);
        parameters.put("api_action", "linode.job.list");
    }
   
    /**
     * List Active Linode Jobs
     *
     * List Active Linode Jobs. &quot;Active&quot; can include incomplete jobs as well
     * as jobs recently &quot;completed&quot;
     *
     * @return String representation of the result from Linode API
     */
    public String asString() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // Parameter order in the query follows HashMap iteration and is not fixed.
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                // Uses the value's toString, e.g. withPendingOnly(true) sends pendingOnly=true.
                b = b.queryParam(key, maybeParam.toString());
            }
        }
        String result;
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (String key : postParameters.keySet()) {
                postParamBuilder = postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            String postParameterString = postParamBuilder.build().toUriString();
            result = restTemplate.postForObject(uriString, postParameterString, String.class, parameters);
            return result;
        }
        result = restTemplate.getForObject(uriString, String.class, parameters);
        return result;
    }
    
    /**
     * List Active Linode Jobs
     *
     * List Active Linode Jobs. &quot;Active&quot; can include incomplete jobs as well
     * as jobs recently &quot;completed&quot;
     *
     * @return JSON representation of the result from Linode API
     */
    public JsonNode asJson() {
        UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            // A null value gets no placeholder, so it is never expanded.
            if (maybeParam != null) {
                // Writes a placeholder such as JobID={JobID}, which getForObject replaces with the
                // encoded value from parameters.
                b = b.queryParam(key, "{" + key + "}");
            }
        }
        JsonNode result;
        String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)){
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder = postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            
            String postParameterString = postParamBuilder.build().toUriString();
            postParameterString = postParameterString.replaceAll("http://placeholder.com\\?", "");
            HttpEntity<String> entity = new HttpEntity<>(postParameterString, headers);
            result = restTemplate.postForObject(uriString, entity, JsonNode.class, parameters);
            return result;
        }
        // The body is parsed into a JsonNode and returned without checks.
        result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
        return result;
    }
    
    // Builder methods for optional parameters
    
    /** 
     * The Linode JobID to list information for.
     *
     * @param jobId JobID
     * @return this for builder pattern
     */
    public ListJobsBuilder withJobId(Integer jobId) {
        // A repeated call replaces the earlier JobID. Null removes it from the request.
        parameters.put("JobID", jobId);
        return this;
    }
    /** 
     * If pendingOnly=true only Jobs that have not finished will be listed.
     *
     * @param pendingOnly Indicates whether to limit results on pending jobs
     * @return this for builder pattern
     */
    public ListJobsBuilder withPendingOnly(Boolean pendingOnly) {
        // Boolean goes out as the text true or false. Null removes the filter.
        parameters.put("pendingOnly", pendingOnly);
        return this;
    }
 
}
