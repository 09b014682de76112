package com.cyveto.zenralia;

/**
 * Вернуть информацию, связанную с текстурой.
 */

public class EyeTextureParameter
{
    /**
     * ID текстуры
     */
    public int m_EyeTexID;

    /**
     * Тип текстуры
     */
    public int m_EyeTexType;

    /**
     * Формат текстуры
     */
    public int m_Format;

    /**
     * Width and height are plain ints; no range is enforced here.
     */
    public int m_Width;

    public int m_Height;
}
