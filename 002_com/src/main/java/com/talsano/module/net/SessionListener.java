/*
 * Callback interface for session events, with one method per event. Each method receives the
 * Session concerned, and onDTMF also passes the DTMF string as text.
 */
package com.talsano.module.net;

public interface SessionListener
{
    void onIncoming(
        Session session);
    
    void onSend(
        Session session);

    void onReject(
        Session session);
    
    void onReceive(
        Session session);
    
    void onReceived(
        Session session);
    
    void onSendAnswering(
        Session session);
    
    void onHold(
        Session session);
    
    void onDisconnect(
        Session session);
    
    void onDisconnected(
        Session session);

    void onDTMF(
        Session session,
        String dtmf);

    void onGuidance(
        Session session);
}
