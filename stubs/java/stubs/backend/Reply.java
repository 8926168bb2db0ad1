// Part of the backend stand-in (see BackendServer): one answer.
package stubs.backend;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(Object value) {
        String text = value instanceof String ? (String) value
                : JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply xml(String text) {
        return new Reply(200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(String contentType, String text) {
        return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    static Reply notFound(String what) {
        return new Reply(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }
}
