/*
 * Tracks each player's reported activity on the server and sends each viewer only the changes to
 * what it should see. accept validates requests into the ledger, and subscribe stores each
 * viewer's preferences behind a 20-tick cooldown. Every fifth tick, the tick handler drops stale
 * or ineligible entries; when something changed, or every 20 ticks, it diffs each viewer's desired
 * view against the last one sent. The static maps are shared state keyed by player UUID and are
 * emptied on logout and server stop.
 */
package dev.melmelin.rpganimation;

import dev.melmelin.rpganimation.animation.ActivityDelta;
import dev.melmelin.rpganimation.animation.ActivityLedger;
import dev.melmelin.rpganimation.animation.ActivityState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "rpg_animation")
public final class ActivityServer {
    private static final ActivityLedger LEDGER=new ActivityLedger();
    private static final Map<UUID,SubscriptionRequest> SUBSCRIPTIONS=new HashMap<>();
    private static final Set<UUID> REFRESH=new HashSet<>();
    private static boolean dirty;
    private static final Map<UUID,Long> NEXT_SUBSCRIPTION=new HashMap<>();
    private static final Map<UUID,Map<UUID,ActivityDelta.Value>> SENT=new HashMap<>();
    /**
     * True only while an unexpired ledger entry shows typing or browsing.
     */
    public static boolean interacting(ServerPlayer p){ var s=LEDGER.get(p.getUUID()); return s!=null&&!LEDGER.expired(p.getUUID(),p.level().getServer().getTickCount())&&(s.kind()==ActivityState.TYPING||s.kind()==ActivityState.BROWSING); }
    public static SubscriptionRequest subscription(UUID player){ return SUBSCRIPTIONS.get(player); }
    public static void subscribe(ServerPlayer p,SubscriptionRequest request){
        // An identical request returns before the cooldown check, so repeats never push the
        // cooldown forward.
        if(request.equals(SUBSCRIPTIONS.get(p.getUUID())))return;
        long now=p.level().getServer().getTickCount();
        // The Long.MIN_VALUE default lets the first request through; after a change accepted at
        // tick 100, the next is accepted only from tick 120.
        if(now<NEXT_SUBSCRIPTION.getOrDefault(p.getUUID(),Long.MIN_VALUE))return;
        NEXT_SUBSCRIPTION.put(p.getUUID(),now+20);
        // Flagging the viewer makes its next broadcast pass true to ActivityDelta.between.
        REFRESH.add(p.getUUID());
        dirty=true;
        InventoryPreviewServer.subscriptionChanged(p);
        // The stored copy clamps distance to 4..64, so a requested 100 becomes 64.
        SUBSCRIPTIONS.put(p.getUUID(),new SubscriptionRequest(request.generation(),request.activity(),request.tab(),request.previews(),request.sharingPreview(),Math.clamp(request.distance(),4,64)));
    }
    public static void accept(ServerPlayer p,ActivityRequest request){
        if(!ActivityState.valid(request.kind(),request.intensity())) return; long now=p.level().getServer().getTickCount();
        // With the feature off, or for a dead or spectating player, any valid request is stored as
        // NONE with intensity 0.
        int kind=ServerConfig.ACTIVITY.get()&&p.isAlive()&&!p.isSpectator()?request.kind():ActivityState.NONE;
        // Reporting IDLE while a fishing hook is out counts as NONE.
        if(kind==ActivityState.IDLE&&p.fishing!=null) kind=ActivityState.NONE;
        var previous=LEDGER.get(p.getUUID());
        int intensity=kind==ActivityState.NONE?0:request.intensity();
        // dirty is set only if the ledger accepted the update and kind or intensity changed; a
        // first entry counts only when it is not NONE.
        if(LEDGER.update(p.getUUID(),kind,intensity,now)&&(previous==null?kind!=ActivityState.NONE:previous.kind()!=kind||previous.intensity()!=intensity)) dirty=true;
    }
    @SubscribeEvent public static void tick(ServerTickEvent.Post event){
        var server=event.getServer(); long now=server.getTickCount(); if(now%5!=0)return;
        var current=LEDGER.snapshot();
        // Entries for offline, dead, spectating, expired or fishing-idle players, or every entry
        // while the feature is off, are cleared and force a broadcast.
        for(var e:current.entrySet()){ var p=server.getPlayerList().getPlayer(e.getKey()); if(!ServerConfig.ACTIVITY.get()||p==null||!p.isAlive()||p.isSpectator()||LEDGER.expired(e.getKey(),now)||(e.getValue().kind()==ActivityState.IDLE&&p.fishing!=null)){LEDGER.clear(e.getKey());dirty=true;}}
        // Without changes, a broadcast still happens on every twentieth tick.
        if(!dirty&&now%20!=0)return;
        // The second snapshot reflects the entries just cleared.
        dirty=false; var snapshot=LEDGER.snapshot();
        for(var viewer:server.getPlayerList().getPlayers()){
            var subscription=SUBSCRIPTIONS.get(viewer.getUUID()); var previous=SENT.computeIfAbsent(viewer.getUUID(),id->new HashMap<>()); var desired=new HashMap<UUID,ActivityDelta.Value>();
            // A viewer with no subscription, or wanting neither activity nor tab data, gets an
            // empty desired map.
            if(subscription!=null&&(subscription.activity()||subscription.tab())) for(var e:snapshot.entrySet()){
                var p=server.getPlayerList().getPlayer(e.getKey()); if(p==null)continue;
                int visibleRange=Math.min(subscription.distance(),ServerConfig.ACTIVITY_RANGE.get());
                boolean inRange=subscription.activity()&&p.level()==viewer.level()&&p.distanceToSqr(viewer)<=visibleRange*visibleRange;
                // With distance 16 and configured range 32, same-level players within 16 blocks
                // are in range; tab-only entries keep the kind but send intensity 0.
                if(inRange||subscription.tab()) desired.put(e.getKey(),new ActivityDelta.Value(e.getValue().kind(),inRange?e.getValue().intensity():0));
            }
            ArrayList<ActivityPayload> updates=new ArrayList<>();
            // remove both reports and clears the refresh flag in one step.
            ActivityDelta.between(previous,desired,REFRESH.remove(viewer.getUUID())).forEach((id,value)->updates.add(new ActivityPayload(id,value.kind(),value.intensity(),now)));
            // Slices of at most 128 stay within the batch limit; 300 updates go out as 128, 128
            // and 44.
            for(int i=0;i<updates.size();i+=128) PacketDistributor.sendToPlayer(viewer,new ActivityBatchPayload(updates.subList(i,Math.min(i+128,updates.size()))));
            // desired becomes the baseline for this viewer's next diff.
            SENT.put(viewer.getUUID(),desired);
        }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){ var u=e.getEntity().getUUID(); LEDGER.clear(u); dirty=true; REFRESH.remove(u); SUBSCRIPTIONS.remove(u); NEXT_SUBSCRIPTION.remove(u); SENT.remove(u); }
    /**
     * Changing dimension drops the player's ledger entry and forces a broadcast.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){ LEDGER.clear(e.getEntity().getUUID()); dirty=true; }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e){ LEDGER.reset(); REFRESH.clear(); dirty=false; SUBSCRIPTIONS.clear(); NEXT_SUBSCRIPTION.clear(); SENT.clear(); }
}
