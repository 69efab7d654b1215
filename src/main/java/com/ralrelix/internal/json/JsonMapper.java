package com.ralrelix.internal.json;

import com.fasterxml.jackson.databind.ObjectMapper;

/** The SDK's mapper between objects and JSON. */
public class JsonMapper extends ObjectMapper {
}
