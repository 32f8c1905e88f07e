/*
 * Only declares AdapterMode, four modes of an audio list; holds no logic.
 */
package valreria.vkmuz.adapters;

public class AudioAdapterFactory {

    public enum AdapterMode {ALL, WALL, ALBUMS , RECOMENDATIONS}

}
