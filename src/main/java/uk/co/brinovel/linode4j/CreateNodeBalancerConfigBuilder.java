/*
 * Builds and sends one request that adds a configuration to an existing NodeBalancer, with the
 * api_action query value naming the operation. The constructor sets the key, the NodeBalancer id
 * and the action, and twelve chained setters add optional port, protocol, balancing, health-check
 * and certificate values to the same map. asString and asJson read that map when called and send
 * each non-null entry as a URL query value, percent-encoded by RestTemplate. So even multi-line
 * certificate text travels in the query string.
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
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

public final class CreateNodeBalancerConfigBuilder {

    private RestTemplate restTemplate;
    /**
     * The single store for required and optional values. Setters only write to it, and the send
     * methods only read it.
     */
    private Map<String, Object> parameters;
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET;

    /**
     * Port and the other settings are left out unless set, since the map starts with just these
     * three entries.
     */
    public CreateNodeBalancerConfigBuilder(String apiKey, Integer nodeBalancerId) {

        restTemplate = new RestTemplate();
        DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
        // Query values are encoded whole, so that a '+' in them arrives as a plus, not a space.
        uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.TEMPLATE_AND_VALUES);
        restTemplate.setUriTemplateHandler(uriFactory);
        parameters = new HashMap<String, Object>();
        postParameters = new HashMap<String, Object>();
        parameters.put("api_key", apiKey);
        parameters.put("NodeBalancerID", nodeBalancerId);
        parameters.put("api_action", "nodebalancer.config.create");
    }

    /**
     * Values are placeholders in the URL, filled from the parameters when sent.
     */
    public String asString() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                // Only a name goes into the template. A value like the check path "/health?x=1"
                // stays out of URI parsing until expansion encodes its /, ? and =.
                b.queryParam(key, "{" + key + "}");
            }
        }
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("").path("");
            for (final String key : this.postParameters.keySet()) {
                postParamBuilder.queryParam(key, this.postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();
            final String result = restTemplate.postForObject(uriString, postParameterString, String.class, this.parameters);
            return result;
        } else {
            // For example, an ssl_cert value with line breaks is sent with each newline encoded as
            // %0A.
            final String result = restTemplate.getForObject(uriString, String.class, this.parameters);
            return result;
        }
    }

    /**
     * Builds the same URL as asString, and RestTemplate converts the response to a JsonNode.
     */
    public JsonNode asJson() {
        final UriComponentsBuilder b = UriComponentsBuilder.fromUriString("https://api.linode.com/").path("");
        // query values are URI template variables, expanded from the parameters map on request
        for (final String key : this.parameters.keySet()) {
            final Object maybeParam = this.parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{" + key + "}");
            }
        }
        final String uriString = b.build().toUriString();
        if (HttpMethod.POST.equals(this.methodType)) {
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            // the form body is built as the query string of a dummy URI, which is then stripped off
            UriComponentsBuilder postParamBuilder = UriComponentsBuilder.fromUriString("http://placeholder.com");
            for (final String key : this.postParameters.keySet()) {
                final Object maybeParam = this.postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            final String postParameterString = postParamBuilder.build().toUriString().replaceAll("http://placeholder.com\\?", "");

            final HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);
            final JsonNode result = restTemplate.postForObject(uriString, entity, JsonNode.class, this.parameters);
            return result;
        } else {
            final JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, this.parameters);
            return result;
        }
    }

    public CreateNodeBalancerConfigBuilder withPort(Integer port) {
        // Integer values are expanded through their string form, so 443 is sent as Port=443.
        this.parameters.put("Port", port);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withProtocol(String protocol) {
        this.parameters.put("Protocol", protocol);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withAlgorithm(String algorithm) {
        this.parameters.put("Algorithm", algorithm);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withStickiness(String stickiness) {
        this.parameters.put("Stickiness", stickiness);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withCheck(String check) {
        // The health-check keys use lowercase names with underscores, exactly as written in these
        // setters.
        this.parameters.put("check", check);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withCheckInterval(Integer checkInterval) {
        this.parameters.put("check_interval", checkInterval);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withCheckTimeout(String checkTimeout) {
        // Timeout and attempts are taken as Strings here, unlike the Integer interval, and are
        // sent as given.
        this.parameters.put("check_timeout", checkTimeout);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withCheckAttempts(String checkAttempts) {
        this.parameters.put("check_attempts", checkAttempts);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withCheckPath(String checkPath) {
        this.parameters.put("check_path", checkPath);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withCheckBody(String checkBody) {
        this.parameters.put("check_body", checkBody);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withSslCert(String sslCert) {
        // Certificate and key text go into the query string like every other value, so their full
        // length is part of the URL.
        this.parameters.put("ssl_cert", sslCert);
        return this;
    }

    public CreateNodeBalancerConfigBuilder withSslKey(String sslKey) {
        // Any setter called with null drops that key from the next request.
        this.parameters.put("ssl_key", sslKey);
        return this;
    }


}
