package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;

public class CheckWhichUMArtefactsAreKnownResponseVM {

    private List<String> knownArtefactIds = new ArrayList<>();

    public List<String> getKnownArtefactIds() {
        return knownArtefactIds;
    }

    public CheckWhichUMArtefactsAreKnownResponseVM setKnownArtefactIds(List<String> knownArtefactIds) {
        this.knownArtefactIds = knownArtefactIds;
        return this;
    }
}
