/*
 * Immutable value describing the player's role, handed through WeltaNia.onUpRole to the channel.
 */
package com.weltania.android.bean;

/**
 * The game's role, as reported with onUpRole.
 */
public class WeltaNiaRole {

    /**
     * No field is null-checked; a channel can pass each one through fmtNull before sending it.
     */
    private final String roleId;
    private final String roleName;
    /**
     * Level and power are kept as text, such as "12" and "3500"; BRUtils.fmtInt turns them into
     * ints and gives 0 for malformed text.
     */
    private final String roleLevel;
    private final String serverId;
    private final String serverName;
    private final String rolePower;

    public WeltaNiaRole(String roleId, String roleName, String roleLevel, String serverId, String serverName, String rolePower) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.rolePower = rolePower;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRolePower() {
        return rolePower;
    }
}
