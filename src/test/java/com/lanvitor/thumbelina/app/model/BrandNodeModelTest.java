/*
 * Checks BrandNodeModel equality, on which list contains and remove rely. Two nodes parsed
 * separately with the same code are equal, while nodes built with no code are not equal to each
 * other.
 */
package com.lanvitor.thumbelina.app.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class BrandNodeModelTest {

    @Test
    public void savedSelectionMatchesTheTreeNodeByCode() {
        // GiftCardActivity toggles a series with contains/remove on the list parsed from
        // data.consult, using the node taken from the brand tree.
        ConsultStatedModel consult = new Gson().fromJson(
                "{\"series\":[{\"code\":\"s7\",\"name\":\"A4L\",\"type\":3}]}", ConsultStatedModel.class);
        BrandNodeModel clicked = new Gson().fromJson(
                "{\"code\":\"s7\",\"name\":\"A4L\",\"type\":3}", BrandNodeModel.class);
        // clicked is a separate object, so remove returns true only if equality goes by code
        // rather than identity.
        assertTrue(consult.getSeries().remove(clicked));

        // Rows built on the phone have no code and match only themselves.
        BrandNodeModel letter = new BrandNodeModel();
        letter.setType(BrandNodeModel.NODE_TYPE_LETTER);
        assertFalse(letter.equals(new BrandNodeModel()));
    }
}
