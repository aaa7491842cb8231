/*
 * Keeps a registry that maps an event type string to a list of EventInterface listeners. Listeners
 * are added per type and read back per type. They are dropped either by whole type or by tag
 * across every type. Each instance owns its own unsynchronized HashMap.
 */
package com.rz.gms.connect;

import com.rz.gms.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBSocketEventFactory {
    private Map<String, List<EventInterface>> sEventInterfaceMap = new HashMap<>();

    /**
     * Returns the stored list itself, not a copy, or null when nothing was registered for the
     * type.
     */
    public List<EventInterface> getEvent(String eventType) {
        if (sEventInterfaceMap == null) {
            return null;
        }
        return sEventInterfaceMap.get(eventType);
    }

    /**
     * The list is created on first use for a type, and adding the same listener twice keeps it
     * twice.
     */
    public void addEventInterface(String eventType, EventInterface eventInterface) {

        List<EventInterface> eventInterfaceList = sEventInterfaceMap.get(eventType);
        if (eventInterfaceList == null) {
            eventInterfaceList = new ArrayList<EventInterface>();
        }
        eventInterfaceList.add(eventInterface);
        sEventInterfaceMap.put(eventType, eventInterfaceList);
    }

    public void removeEventInterface(String eventType) {
        if (null == getEvent(eventType)) {
            return;
        }
        sEventInterfaceMap.remove(eventType);
    }

    /**
     * Only list entries are removed. A type whose list becomes empty keeps that empty list in the
     * map, so getEvent then returns an empty list rather than null. Tags that EmptyUtils reports
     * as empty remove nothing.
     */
    public void removeEventInterfaceByTag(String tag) {
        if (sEventInterfaceMap == null) {
            return;
        }
        if (EmptyUtils.isEmpty(tag)) {
            return;
        }

        for (Map.Entry<String, List<EventInterface>> entry : sEventInterfaceMap.entrySet()) {
            List<EventInterface> value = entry.getValue();
            if (value == null) {
                continue;
            }
            Iterator<EventInterface> it = value.iterator();
            while (it.hasNext()) {
                EventInterface eventInterface = it.next();
                if (eventInterface != null) {
                    if (tag.equals(eventInterface.getTag())) {
                        it.remove();
                    }
                }
            }
        }
    }

    public void clear() {
        if (sEventInterfaceMap != null) {
            sEventInterfaceMap.clear();
        }
    }
}
