package uk.co.brinovel.linode4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.web.client.HttpClientErrorException;

/** The rules that every call rests on: null values, encoding and a refused key. */
@ExtendWith(StandIn.class)
class RequestRulesTest {

    @Test
    void nullValuesAreLeftOut() {
        CloneLinodeBuilder b = new CloneLinodeBuilder(KEY, 11, null, 3).withPaymentTerm(null);
        assertAnswer("linode.clone", b.asJson(), b.asString(), "LinodeID", 11, "PlanID", 3);
    }

    /** Both methods send reserved characters, a plus and braces among them, as written. */
    @Test
    void reservedCharactersArriveAsWritten() {
        TestEchoBuilder b = new TestEchoBuilder(KEY, "a b&c=d#e+f{g}%h");
        assertAnswer("test.echo", b.asJson(), b.asString(), "mandatoryValueToEcho", "a b&c=d#e+f{g}%h");
    }

    @Test
    void missingKeyIsRefusedWithErrorArray() throws Exception {
        HttpClientErrorException json = assertThrows(HttpClientErrorException.class, () -> new ListLinodeBuilder(null).asJson());
        HttpClientErrorException string = assertThrows(HttpClientErrorException.class, () -> new ListLinodeBuilder(null).asString());
        for (HttpClientErrorException refused : new HttpClientErrorException[] {json, string}) {
            assertEquals(400, refused.getRawStatusCode());
            JsonNode body = new ObjectMapper().readTree(refused.getResponseBodyAsString());
            assertEquals(4, body.get("ERRORARRAY").get(0).get("ERRORCODE").asInt());
        }
    }
}
