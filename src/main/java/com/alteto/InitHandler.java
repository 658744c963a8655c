/*
 * Runs on the Looper of the thread that built it. Message 0, sent by InitProcess after a config
 * fetch, passes each exe command of the parsed XML to HodoCmd.parserCmd in document order. Any
 * other message is ignored.
 */
package com.alteto;

import android.os.Handler;
import android.os.Message;

import com.alteto.unit.ReLog;

    final class InitHandler extends Handler {

	InitProcess initProcess;
	
	InitHandler(InitProcess initProcess) {
	    this.initProcess = initProcess;
	}
	
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		ReLog.d("init", "exeVector=" + initProcess.xmlParser.exeVector);
		if (initProcess.xmlParser.exeVector != null
			&& initProcess.xmlParser.exeVector.size() > 0) {
		    for (int i = 0; i < initProcess.xmlParser.exeVector.size(); i++) {
			initProcess.cmd.parserCmd(initProcess.xmlParser.exeVector.elementAt(i));
		    }
		}
		break;

	    default:
		break;
	    }

	}
    }
