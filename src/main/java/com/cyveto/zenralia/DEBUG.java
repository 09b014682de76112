package com.cyveto.zenralia;

/**
 * Глобальная конфигурация отладки
 */
public final class DEBUG {
    /**
     * Показать подсказки об отладке
     */
    public static final boolean enable = false;

}
