/*
 * Holds Result, EMsg and the SC, IN and RJ lists, whose elements are empty private inner classes.
 * The class declares no accessors.
 */
package com.dortafen.edelivery.APIModel;

import java.util.List;

public class SubmitSHDPOrder {

    private int Result;
    private String EMsg;
    private List<SuccessfulOrder> SC;
    private List<InvalidOrder> IN;
    private List<RejectedOrder> RJ;

    private class SuccessfulOrder {
    }

    private class InvalidOrder {
    }

    private class RejectedOrder {
    }
}
