/*
 * Lets an Abyssal plan carry one of three producer kinds through a getter and setter pair.
 */
package hu.belnevik.structureauthority;

/** Producer kind attached to an Abyssal plan. */
public interface AbyssalPlanKind {
    enum Kind { MUTATION, LAIR, MONOLITH }
    Kind authority$kind();
    void authority$kind(Kind kind);
}
