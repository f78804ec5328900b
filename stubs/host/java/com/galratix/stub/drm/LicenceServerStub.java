// Stand-in for the DRM licence server (the rights issuer a DCF header names): it always refuses, and grants no rights.
package com.galratix.stub.drm;

import com.galratix.stub.server.StubApiServer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

public final class LicenceServerStub {
    /** The DCF file served under {base}files/ and the content URI (rights key) in its header. */
    public static final String DCF_NAME = "sample.dcf", CONTENT_URI = "cid:sample@127.0.0.1";
    private static final String PATH = "/drm/rights";

    private LicenceServerStub() {
    }

    /**
     * Registers the refusing rights issuer and a DCF file naming it. The rights issuer answers every request
     * with 403 and a rights document (application/x-wsdrm-rights) that holds no key.
     */
    public static void register(StubApiServer server) {
        server.addHandler(PATH, ex -> {
            byte[] body = "<?xml version=\"1.0\"?><rights><refused>no rights for this client</refused></rights>"
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/x-wsdrm-rights");
            ex.sendResponseHeaders(403, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        byte[] content = new byte[10000];
        new Random(5).nextBytes(content);
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key); // never stored or handed out
        server.addFile(DCF_NAME, DcfPacker.pack(content, key, "video/mp4", CONTENT_URI,
                "Content-Name: sample\r\nRights-Issuer: " + server.baseUrl() + PATH.substring(1) + "?cid=sample\r\n"));
    }
}
