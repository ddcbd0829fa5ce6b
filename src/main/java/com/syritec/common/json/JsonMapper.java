/*
 * Serialization and parsing both go through one static ObjectMapper that is configured once, when
 * the class loads. Both methods throw IOException on malformed JSON or on types Jackson cannot
 * map.
 */
package com.syritec.common.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Converts objects to JSON text and back with one shared Jackson mapper. Properties of the JSON
 * that the class lacks are ignored.
 */
public class JsonMapper {

    /**
     * The mapper is fully configured before it is first used, which a mapper shared across threads
     * needs.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String pojo2json(Object pojo) throws IOException {
        return mapper.writeValueAsString(pojo);
    }

    public static <T> T json2pojo(String json, Class<T> valueType) throws IOException {
        return mapper.readValue(json, valueType);
    }
}
