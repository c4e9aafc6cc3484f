/** Stand-in for First-person Model's FirstPersonModelCore, written from the mod's callers only: the mod's single instance holding its logic handler. */
package dev.tr7zw.firstperson;

public class FirstPersonModelCore {
    public static FirstPersonModelCore instance = new FirstPersonModelCore();

    private final LogicHandler logicHandler = new LogicHandler();

    public LogicHandler getLogicHandler() {
        return logicHandler;
    }
}
