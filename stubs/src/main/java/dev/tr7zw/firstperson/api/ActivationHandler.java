/** Stand-in for the First-person Model API's ActivationHandler: asked each frame whether first-person body rendering must be off. */
package dev.tr7zw.firstperson.api;

@FunctionalInterface
public interface ActivationHandler {
    boolean preventFirstperson();
}
