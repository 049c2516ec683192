package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The avail.* calls and the utility calls api.spec, user.getapikey and test.echo. */
@ExtendWith(StandIn.class)
class AvailAndUtilityTest {

    @Test
    void apiSpec() {
        ApiSpecBuilder b = new ApiSpecBuilder(KEY);
        assertAnswer("api.spec", b.asJson(), b.asString());
    }

    @Test
    void dataCenters() {
        AvailableDataCentersBuilder b = new AvailableDataCentersBuilder(KEY);
        assertAnswer("avail.datacenters", b.asJson(), b.asString());
    }

    @Test
    void oneDistribution() {
        AvailableDistributionsBuilder b = new AvailableDistributionsBuilder(KEY).withDistributionId(8);
        assertAnswer("avail.distributions", b.asJson(), b.asString(), "DistributionID", 8);
    }

    @Test
    void xenKernels() {
        AvailableKernelsBuilder b = new AvailableKernelsBuilder(KEY).withKernelId(138).withIsXen(true);
        assertAnswer("avail.kernels", b.asJson(), b.asString(), "KernelID", 138, "isXen", true);
    }

    @Test
    void onePlan() {
        AvailableLinodePlansBuilder b = new AvailableLinodePlansBuilder(KEY).withPlanId(3);
        assertAnswer("avail.linodeplans", b.asJson(), b.asString(), "PlanID", 3);
    }

    @Test
    void nodeBalancers() {
        AvailableNodeBalancersBuilder b = new AvailableNodeBalancersBuilder(KEY);
        assertAnswer("avail.nodebalancers", b.asJson(), b.asString());
    }

    @Test
    void stackScriptsByKeywords() {
        AvailableStackScriptsBuilder b = new AvailableStackScriptsBuilder(KEY).withDistributionId(8)
                .withDistributionVendor("Debian").withKeywords("web");
        assertAnswer("avail.stackscripts", b.asJson(), b.asString(), "DistributionID", 8, "DistributionVendor", "Debian",
                "keywords", "web");
    }

    @Test
    void getsApiKey() {
        GetApiKeyBuilder b = new GetApiKeyBuilder(KEY, "alice", "open+sesame&#{1}").withToken("123456").withExpires(0).withLabel("ci");
        assertAnswer("user.getapikey", b.asJson(), b.asString(), "username", "alice", "password", "open+sesame&#{1}",
                "token", "123456", "expires", 0, "label", "ci");
    }

    @Test
    void echoes() {
        TestEchoBuilder b = new TestEchoBuilder(KEY, "hello").withOptionalValueToEcho("world");
        assertAnswer("test.echo", b.asJson(), b.asString(), "mandatoryValueToEcho", "hello", "optionalValueToEcho", "world");
    }
}
