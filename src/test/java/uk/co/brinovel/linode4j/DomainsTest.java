package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The domain.* calls. */
@ExtendWith(StandIn.class)
class DomainsTest {

    @Test
    void createsWithEveryValue() {
        CreateDomainBuilder b = new CreateDomainBuilder(KEY, "example.org", "master").withDescription("site")
                .withSoaEmail("hostmaster+dns@example.org").withRefreshSec(300).withRetrySec(60).withExpireSec(600)
                .withTtlSec(30).withLpmDisplayGroup("web").withStatus(1).withMasterIps("10.0.0.1")
                .withAxfrIps("10.0.0.2");
        assertAnswer("domain.create", b.asJson(), b.asString(), "Domain", "example.org", "Type", "master",
                "Description", "site", "SOA_Email", "hostmaster+dns@example.org", "Refresh_sec", 300, "Retry_sec", 60,
                "Expire_sec", 600, "TTL_sec", 30, "lpm_displayGroup", "web", "status", 1, "master_ips", "10.0.0.1",
                "axfr_ips", "10.0.0.2");
    }

    @Test
    void deletes() {
        DeleteDomainBuilder b = new DeleteDomainBuilder(KEY, 51);
        assertAnswer("domain.delete", b.asJson(), b.asString(), "DomainID", 51);
    }

    @Test
    void deletesResource() {
        DeleteDomainResourceBuilder b = new DeleteDomainResourceBuilder(KEY, 51, 52);
        assertAnswer("domain.resource.delete", b.asJson(), b.asString(), "DomainID", 51, "ResourceID", 52);
    }

    @Test
    void listsOneDomain() {
        ListDomainsBuilder b = new ListDomainsBuilder(KEY).withDomainId(51);
        assertAnswer("domain.list", b.asJson(), b.asString(), "DomainID", 51);
    }
}
