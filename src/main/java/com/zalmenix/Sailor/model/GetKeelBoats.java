/*
 * Describes a single keelboat from a JSON object: name, ids, sail number, design, division and a
 * set of measurement and rating values. The constructor reads every field once and the getters
 * expose them; nothing is recomputed or validated. Unlike several sibling models, this class is
 * not Serializable.
 */
package com.zalmenix.Sailor.model;

import org.json.JSONObject;

public class GetKeelBoats {

    String design;

    public String getDesign() {
        return design;
    }

    public String getKeelBoatId() {
        return keelBoatId;
    }

    public String getKeelBoatName() {
        return keelBoatName;
    }

    public String getKeelboatRegisterId() {
        return keelboatRegisterId;
    }

    public String getSailNo() {
        return sailNo;
    }

    public String getAms() {
        return ams;
    }

    public String getAmsns() {
        return amsns;
    }

    public String getBeam() {
        return beam;
    }

    public String getDivisionname() {
        return divisionname;
    }

    public String getDraft() {
        return draft;
    }

    public String getHullcolour() {
        return hullcolour;
    }

    public String getKiterig() {
        return kiterig;
    }

    public String getLoa() {
        return loa;
    }

    public String getLwl() {
        return lwl;
    }

    public String getMastHeight() {
        return mastHeight;
    }

    public String getDisplacement() {
        return displacement;
    }

    public String getOrcctot() {
        return orcctot;
    }

    public String getOrcctotns() {
        return orcctotns;
    }

    public String getOrctotcld() {
        return orctotcld;
    }

    public String getOrctotwl() {
        return orctotwl;
    }

    public String getPhs() {
        return phs;
    }

    public String getRig() {
        return rig;
    }

    public String getLaunchYear() {
        return launchYear;
    }

    String keelBoatId;
    String keelBoatName;
    String keelboatRegisterId;
    String sailNo;
    String ams;
    String amsns;
    String beam;
    String divisionname;
    String draft;
    String hullcolour;
    String kiterig;
    String loa;
    String lwl;
    String mastHeight;
    String displacement;
    String orcctot;
    String orcctotns;
    String orctotcld;
    String orctotwl;
    String phs;
    String rig;
    String launchYear;

    /**
     * All 23 values, measurements and launch year included, are kept as raw strings from
     * optString. A missing key gives an empty string, and numeric values keep the text form the
     * JSON produced, so callers needing numbers must parse them and handle the empty case.
     */
    public GetKeelBoats(JSONObject obj) {
        design = obj.optString("Design");
        // The JSON key is KeelboatId with a lowercase b while the field is keelBoatId, and
        // KeelboatName follows the same pattern. Renaming either side must keep these exact key
        // spellings.
        keelBoatId = obj.optString("KeelboatId");
        keelBoatName = obj.optString("KeelboatName");
        keelboatRegisterId = obj.optString("KeelboatRegisterId");
        sailNo = obj.optString("SailNo");
        // Keys such as AMS and LOA are upper-case, and org.json key lookups are case-sensitive, so
        // they must match the payload exactly.
        ams = obj.optString("AMS");
        amsns = obj.optString("AMSNS");
        beam = obj.optString("Beam");
        divisionname = obj.optString("DivisionName");
        draft = obj.optString("Draft");
        hullcolour = obj.optString("HullColour");
        kiterig = obj.optString("KiteRig");
        loa = obj.optString("LOA");
        lwl = obj.optString("LWL");
        mastHeight = obj.optString("MastHeight");
        orcctot = obj.optString("ORCCTOT");
        orcctotns = obj.optString("ORCCTOTNS");
        orctotcld = obj.optString("ORCTOTCLD");
        orctotwl = obj.optString("ORCTOTWL");
        phs = obj.optString("PHS");
        rig = obj.optString("Rig");
        displacement = obj.optString("Displacement");
        launchYear = obj.optString("LaunchYear");
    }
}
