package uk.co.brinovel.linode4j;

import static org.springframework.http.HttpMethod.POST;
import static org.springframework.web.util.UriComponentsBuilder.fromUriString;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public final class DuplicateLinodeDiskBuilder {

    /**
     * Created in the constructor and reused for every request.
     */
    private RestTemplate restTemplate;
    /**
     * Query parameters by API name. A null value remains in the map but is not sent.
     */
    private Map<String, Object> parameters;
    /**
     * Read only on the POST branches; the constructor leaves it empty.
     */
    private Map<String, Object> postParameters;
    private HttpMethod methodType = HttpMethod.GET; //default method

    /**
     * Either id may be null, in which case that parameter is simply missing from the query.
     */
    public DuplicateLinodeDiskBuilder(String apiKey, Integer linodeId, Integer diskId) {
        restTemplate = new RestTemplate();
        parameters = new HashMap<>();
        postParameters = new HashMap<>();

        parameters.put("api_key", apiKey);
        parameters.put("LinodeID", linodeId);
        parameters.put("DiskID", diskId);
        parameters.put("api_action", "linode.disk.duplicate");
    }

    /**
     * Puts each non-null value's toString output directly into the URL. The pairs come out in
     * HashMap order, for example
     * ?DiskID=9&LinodeID=4&api_key=...&api_action=linode.disk.duplicate. The parameters map passed
     * below has no template variables to fill in this URL.
     */
    public String asString() {
        final UriComponentsBuilder b = fromUriString("https://api.linode.com/").path("");
        for (final String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, maybeParam.toString());
            }
        }

        final String uriString = b.build().toUriString();

        if (POST.equals(methodType)) {
            // Built from an empty base, the URI string is only the "?k=v&..." query, which is
            // posted as the body.
            final UriComponentsBuilder postParamBuilder = fromUriString("").path("");
            for (final String key : postParameters.keySet()) {
                postParamBuilder.queryParam(key, postParameters.get(key).toString());
            }
            final String postParameterString = postParamBuilder.build().toUriString();
            final String result = restTemplate.postForObject(uriString,
                    postParameterString,
                    String.class, parameters);
            return result;
        } else {
            final String result = restTemplate.getForObject(uriString, String.class, parameters);
            return result;
        }
    }

    /**
     * Writes "{LinodeID}", "{DiskID}" and so on into the template and lets RestTemplate expand
     * them from parameters, encoding values as it goes. With LinodeID 4 and DiskID 9, the sent
     * query holds LinodeID=4 and DiskID=9. The reply is read into a JsonNode.
     */
    public JsonNode asJson() {
        final UriComponentsBuilder b = fromUriString("https://api.linode.com/").path("");
        for (final String key : parameters.keySet()) {
            Object maybeParam = parameters.get(key);
            if (maybeParam != null) {
                b.queryParam(key, "{"+key+"}");
            }
        }
        final String uriString = b.build().toUriString();

        if (POST.equals(methodType)) {
            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            final UriComponentsBuilder postParamBuilder = fromUriString("http://placeholder.com");
            for (final String key : postParameters.keySet()) {
                Object maybeParam = postParameters.get(key);
                if (maybeParam != null) {
                    postParamBuilder.queryParam(key, maybeParam.toString());
                }
            }
            String postParameterString = postParamBuilder.build().toUriString()
                    .replaceAll("http://placeholder.com\\?", "");
            // The form body goes out with the form-urlencoded header set above.
            HttpEntity<String> entity = new HttpEntity<String>(postParameterString, headers);

            final JsonNode result = restTemplate.postForObject(uriString,
                    entity,
                    JsonNode.class, parameters);
            return result;
        } else {
            final JsonNode result = restTemplate.getForObject(uriString, JsonNode.class, parameters);
            return result;
        }
    }

}
