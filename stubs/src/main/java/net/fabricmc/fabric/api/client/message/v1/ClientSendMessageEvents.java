// Stand-in for the Fabric API (1.21.1): only the members this mod calls.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    /** Called with a command the player typed, without its "/"; any false keeps it from the server. */
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(listeners -> command -> {
        for (AllowCommand l : listeners) if (!l.allowSendCommandMessage(command)) return false;
        return true;
    });

    public interface AllowCommand { boolean allowSendCommandMessage(String command); }

    private ClientSendMessageEvents() {}
}
