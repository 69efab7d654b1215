package com.selrodor.engine;

import androidx.annotation.Keep;

/*
 @error A collection of constants used to identify error codes returned by various API calls.
*/
@Keep
public class CUEEngineError {
    public static final int SUCCESS = 0;
    // An unspecified error occurred
    public static final int UNKNOWN = -100;
    public static final int QUEUE_TRIGGER_NO_ACTIVE_TRANSMITTER = -1;
    public static final int QUEUE_MESSAGE_NO_ACTIVE_TRANSMITTER = -2;
    // Number of symbols in a payload passed is less/more the the config.numberOfSymbols
    public static final int NUMBER_OF_SYMBOLS_MISMATCH = -3;
    // There is a symbol wich is not a number in a payload
    public static final int SYMBOL_NOT_A_NUMBER = -5;
    // There is no active transmitter while a transmitting action is performed
    public static final int NO_ACTIVE_TRANSMITTER = -6;
    // The trigger number exceeds the maximum
    public static final int TRIGGER_AS_NUMBER_MAX_NUMBER_EXCEEDED = -7;

    // The index value is exceeded
    public static final int INDEX_VALUE_EXCEEDED = -8;

    // Unsupported engine generation is used
    public static final int UNSUPPORTED_ENGINE_GENERATION = -9;
    // The multi trigger number exceeds the maximum
    public static final int MULTI_TRIGGER_AS_NUMBER_MAX_NUMBER_EXCEEDED = -10;

    //G1
    // Number of symbols exceeded
    public static final int G1_NUMBER_OF_SYMBOLS_EXCEEDED = -102;
    // Generation message not supported
    public static final int G1_GEN_MESSAGE_UNSUPPORTED = -103;
    // Engine generation 1 does not support LL transmitting
    public static final int G1_GEN_LL_UNSUPPORTED = -105;
    // Engine generation 1 does not support multi trigger transmitting
    public static final int G1_QUEUE_MULTI_TRIGGER_UNSUPPORTED = -106;
    // Engine generation 1 does not support queue data transmitting
    public static final int G1_QUEUE_DATA_UNSUPPORTED = -107;
    // Engine generation 1 does not support queue Message transmitting
    public static final int G1_QUEUE_MESSAGE_UNSUPPORTED = -108;

    public static final int G1_QUEUE_LL_UNSUPPORTED = -104;

    //G2
    public static final int G2_MESSAGE_STRING_SIZE_IN_BYTES_EXCEEDED = -201;
    public static final int G2_QUEUE_LIVE_UNSUPPORTED = -202;
    public static final int G2_QUEUE_DATA_UNSUPPORTED = -203;
    public static final int G2_QUEUE_TRIGGER_NON_BASIC_MODE_IS_USED = -204;
    public static final int G2_QUEUE_LL_MODE_LL_ONLY_OR_MODE_BASIC_SHOULD_BE_SET = -205;
    public static final int G2_GEN_LL_MODE_LL_ONLY_OR_MODE_BASIC_SHOULD_BE_SET = -206;
    public static final int G2_LL_IS_ON_IN_BASIC_CAN_NOT_QUEUE = -207;
}
