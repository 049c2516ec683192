package uk.co.brinovel.linode4j;

import static uk.co.brinovel.linode4j.StandIn.KEY;
import static uk.co.brinovel.linode4j.StandIn.assertAnswer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The stackscript.* calls. */
@ExtendWith(StandIn.class)
class StackScriptsTest {

    /** The script travels as a form body, encoded, so that &&, % and + arrive as written. */
    @Test
    void createsWithScriptIntact() {
        String script = "#!/bin/bash\napt-get update && echo \"1+1=2\" 100%";
        CreateStackScriptBuilder b = new CreateStackScriptBuilder(KEY, "setup {web} & db", "129,130", script)
                .withDescription("nginx + php").withIsPublic(false).withRevNote("first");
        assertAnswer("stackscript.create", b.asJson(), b.asString(), "Label", "setup {web} & db", "DistributionIDList", "129,130",
                "script", script, "Description", "nginx + php", "isPublic", false, "rev_note", "first");
    }

    @Test
    void deletes() {
        DeleteStackScriptBuilder b = new DeleteStackScriptBuilder(KEY, 6);
        assertAnswer("stackscript.delete", b.asJson(), b.asString(), "StackScriptID", 6);
    }

    @Test
    void listsOneStackScript() {
        ListStackScriptsBuilder b = new ListStackScriptsBuilder(KEY).withStackScriptID(6);
        assertAnswer("stackscript.list", b.asJson(), b.asString(), "StackScriptID", 6);
    }
}
