package com.zalsavo.faar.service.places;

import com.zalsavo.faar.protocol.OrganizationPlace;

import java.util.List;

/** Is told when the organization's place definitions were updated. */
public interface PlaceUpdateListener {
    void onPlacesUpdated(List<OrganizationPlace> places);
}
