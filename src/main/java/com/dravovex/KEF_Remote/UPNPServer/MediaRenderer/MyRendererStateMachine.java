/*
 * Declares the four renderer states, listed in @States, that a Cling AVTransport state machine
 * switches between.
 */
package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import org.fourthline.cling.support.avtransport.impl.AVTransportStateMachine;
import org.teleal.common.statemachine.States;

@States({ MyRendererNoMediaPresent.class, MyRendererStopped.class,
		MyRendererPlaying.class, MyRendererPause.class })

public interface MyRendererStateMachine extends AVTransportStateMachine {

}
