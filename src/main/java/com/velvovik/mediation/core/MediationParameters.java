package com.velvovik.mediation.core;

import java.util.Set;

/**
 * Key-value parameters of a unit or a request, tagged with the unit label.
 */
public interface MediationParameters {

    /**
     * The label of the unit these parameters belong to.
     */
    String getUnitLabel();

    /**
     * The keys currently set. getParameter takes one of these.
     */
    Set<String> getParameterKeys();

    Object getParameter(String key);

    String getStrParameter(String key);

    void setParameter(String key, Object value);
}
