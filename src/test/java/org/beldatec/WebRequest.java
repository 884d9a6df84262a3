/*
 * Fakes a servlet request and session with dynamic proxies, so that actions can be driven without
 * a container. Each WebRequest keeps one attribute map behind its session, so a login made through
 * one request is seen by the later ones, and bean() reads back the member bean an action stored
 * there.
 */
package org.beldatec;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** A browser for the actions' tests: one session, requests made of name/value pairs. */
public class WebRequest {
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    /**
     * Only getAttribute and setAttribute are backed by the map; every other method returns null,
     * which fails for any method whose return type is a primitive.
     */
    private final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{HttpSession.class}, (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
                    : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);

    public HttpServletRequest request(String... nameValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Arguments are read as name and value pairs. A repeated name keeps its first position but
        // takes its last value, and an odd count throws.
        for (int i = 0; i < nameValues.length; i += 2)
            params.put(nameValues[i], nameValues[i + 1]);
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getSession") ? session
                        : m.getName().equals("getParameterNames") ? Collections.enumeration(params.keySet())
                        : m.getName().equals("getParameter") ? params.get(a[0]) : null);
    }

    public org.beldatec.member.MemberSessionBean bean() {
        return (org.beldatec.member.MemberSessionBean) attributes.get(org.beldatec.member.MemberSessionBean.BEAN_NAME);
    }
}
