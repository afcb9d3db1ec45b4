/*
 * Lets callers read or swap the character an ephemera follows.
 */
package app.notice.impl;

import entity.CharacterBase;

public interface HostAware {

    CharacterBase getHost();

    void setHost(CharacterBase host);

}
