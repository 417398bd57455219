/*
 * Specializes the service for Head instances that share a single Trash, built and attached in
 * onCreate. build ties each Head to its id, to the shared trash, to a Popup built for the same id,
 * and to a listener that calls destory(id) when the head is destroyed. That drops the id and can
 * stop the service. Subclasses supply the head, popup and trash builders.
 */
package com.dalnonix.dashdow.service;

import com.dalnonix.dashdow.Head;
import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.Trash;
import com.dalnonix.dashdow.engine.Dashdow;

public abstract class HeadService extends DashdowService {

    protected Trash trash;

    @Override
    public void onCreate() {
        super.onCreate();

        trash = buildTrash().build();
        trash.attach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // super.onDestroy has already destroyed every head at this point; here only the trash's
        // attach and destroy flags are set.
        trash.attach = true;
        trash.destroy = true;
    }

    @Override
    public Dashdow build(final int id) {
        return buildHead(id)
                .setId(id)
                .setTrash(trash)
                .setServiceListener(new Dashdow.ServiceListener() {
                    @Override
                    public void onDestroy(int id) {
                        HeadService.this.destory(id);
                    }
                }).setPopup(buildPopup(id).setId(id).build()).build();
    }

    public abstract Head.Builder buildHead(int id);

    public abstract Popup.Builder buildPopup(int id);

    public abstract Trash.Builder buildTrash();

}
