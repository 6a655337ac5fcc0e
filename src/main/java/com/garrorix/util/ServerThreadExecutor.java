package com.garrorix.util;

import com.garrorix.GarroRixMod;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

/**
 * Helper class to safely execute code on Minecraft's main thread.
 */
public final class ServerThreadExecutor {
    
    private static final long TIMEOUT_SECONDS = 5;
    
    private ServerThreadExecutor() {
    }
    
    /**
     * Execute a task on the server thread and wait for the result.
     * 
     * @param server The MinecraftServer instance
     * @param task The task to execute
     * @param fallback The value to return on error or timeout
     * @return The result of the task, or the fallback
     */
    public static <T> T run(MinecraftServer server, Callable<T> task, T fallback) {
        // With no server, the task is never run.
        if (server == null) {
            GarroRixMod.LOGGER.debug("[GarroRix] ServerThreadExecutor: server is null");
            return fallback;
        }
        
        // If already on server thread, execute directly
        if (Thread.currentThread() == server.getRunningThread()) {
            // Waiting on a task queued to this same thread would block it until the timeout, so
            // the task runs inline here instead.
            try {
                return task.call();
            } catch (Exception e) {
                GarroRixMod.LOGGER.warn("[GarroRix] ServerThreadExecutor task failed", e);
                return fallback;
            }
        }
        
        // Otherwise, schedule on server thread and wait for result
        CompletableFuture<T> future = new CompletableFuture<>();
        
        server.execute(() -> {
            try {
                T result = task.call();
                future.complete(result);
            } catch (Throwable t) {
                GarroRixMod.LOGGER.warn("[GarroRix] ServerThreadExecutor task failed", t);
                future.complete(fallback);
            }
        });
        
        try {
            // On timeout the queued task may still run later; its result is then ignored.
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("[GarroRix] ServerThreadExecutor timeout after {}s", TIMEOUT_SECONDS);
            return fallback;
        }
    }
}
