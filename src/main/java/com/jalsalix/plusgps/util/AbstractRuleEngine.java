package com.jalsalix.plusgps.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Rule base decision engine. The runtime decision making process should be:
 * <li>
 * Loop over all of the <code>Rule</code>'s in the <code>rules</code>.
 * </li>
 * <li>
 * Invoke the current <code>Rule</code>'s matches() method with the applicable
 * objective data.
 * </li>
 * <li>
 * If this method returns a non-null result return it to the component
 * </li>
 * <li>
 * If the method returns null move on to the next <code>Rule</code>
 * </li>
 * <li>
 * If we get to the end of the list return null
 * </li>
 * 
 *
 * 
 * @param <T1>
 *            is the data context that this <code>Rule</code> is watching
 * @param <T2>
 *            is the additional data context this <code>Rule</code> is watching
 */
public abstract class AbstractRuleEngine<T1, T2> {

    /**
     * An ordered list of all of the <code>Rules</code> added to this
     * <code>AbstractRuleEngine</code>
     */
    protected final List<Rule<T1, T2>> rules = new ArrayList<Rule<T1, T2>>();

    /**
     * Adds a <code>Rule</code> to the <code>rules</code>
     * 
     * @param rule -
     *            The <code>Rule</code> to be added to the engine.
     */
    protected void addRule(Rule<T1, T2> rule) {
        // Order of addition sets priority in firstMatch; a rule added twice is kept and evaluated
        // twice.
        rules.add(rule);
    }

    /**
     * Invoke this method with the required objective data set
     * 
     * @param data -
     *            The objective data for this run of the rule engine
     * @return - The first non-null result of a <code>Rule</code>, or null
     */
    public T1 firstMatch(T2 data) {
        // Rules are tried in the order they were added, so the earliest matching rule wins and
        // later rules are not called. An empty rule list yields null.
        Object result = null;
        Iterator<Rule<T1, T2>> it = rules.iterator();
        while (it.hasNext()) {
            final Rule<T1, T2> next = it.next();
            result = next.matches(data);
            if (result != null) {
                break;
            }
        }
        // result only ever holds a value returned by matches(), which allMatches shows is typed
        // T1.
        return (T1) result;
    }
    
    /**
     * Unlike firstMatch, every rule is evaluated and every non-null result is kept in rule order.
     * The result is never null; with no match it is an empty list.
     */
    public Collection<T1> allMatches(T2 data) {
        List<T1> matches = new ArrayList<T1>();
        Iterator<Rule<T1, T2>> it = rules.iterator();
        while (it.hasNext()) {
            final Rule<T1, T2> next = it.next();
            T1 result = next.matches(data);
            if (result != null) {
                matches.add(result);
            }
        }
        return matches;
    }
    
}
