package com.ralrelix.internal.rest.context;

/** The rest context as the SDK's services hand it on; {@link RestContext} is one. */
public interface ContextClient {
}
