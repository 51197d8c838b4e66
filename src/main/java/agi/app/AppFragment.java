/*
 * Subclasses AGIFragment without adding or overriding any members.
 */
package agi.app;

public class AppFragment extends AGIFragment {
}
