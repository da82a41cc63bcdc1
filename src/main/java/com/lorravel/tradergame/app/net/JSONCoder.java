/*
 * Encodes a WireMessage with one shared Gson configured four ways: DateTime is written as epoch
 * milliseconds and read back in UTC, fields typed as Queue or Set are created as LinkedList and
 * TreeSet, and every field declared as Hand is wrapped with a flag naming its concrete class.
 * toJson and toWireMessage pass null through as null and otherwise hand the work to that Gson.
 */
package com.lorravel.tradergame.app.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lorravel.jaipur.game.Hand;
import com.lorravel.jaipur.game.HandWithCamelStack;
import com.lorravel.jaipur.net.message.WireMessage;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.CheckForNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Turns a WireMessage into JSON and back, for the data of a Play Games turn. The decoded message
 * equals the encoded one, so the game goes on from its state exactly.
 */
public class JSONCoder {

    /**
     * One Gson per coder, built at construction; the Hand factory is asked about every type Gson
     * resolves but answers only for Hand itself.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new TypeAdapter<DateTime>() {
                @Override
                public void write(JsonWriter out, DateTime time) throws IOException {
                    // Only the instant survives, not the zone: 12:00 at +02:00 is written as one
                    // millisecond count and read back as 10:00 UTC.
                    out.value(time.getMillis());
                }

                @Override
                public DateTime read(JsonReader in) throws IOException {
                    return new DateTime(in.nextLong(), DateTimeZone.UTC);
                }
            }.nullSafe())
            // Deck compares its queue as a LinkedList
            .registerTypeAdapter(Queue.class, new InstanceCreator<Queue<?>>() {
                @Override
                public Queue<?> createInstance(Type type) {
                    // A fresh LinkedList for each Queue-typed field, whatever element type the
                    // field declares.
                    return new LinkedList<>();
                }
            })
            // a hand keeps its cards in slot order
            .registerTypeAdapter(Set.class, new InstanceCreator<Set<?>>() {
                @Override
                public Set<?> createInstance(Type type) {
                    // A TreeSet keeps its elements in their natural order, so they must be
                    // Comparable, and they come back sorted however the JSON lists them.
                    return new TreeSet<>();
                }
            })
            .registerTypeAdapterFactory(new HandAdapterFactory())
            .create();

    @CheckForNull
    public String toJson(@CheckForNull WireMessage message) {
        // Without this check Gson would write the text "null" for a null message.
        return message == null ? null : gson.toJson(message);
    }

    @CheckForNull
    public WireMessage toWireMessage(@CheckForNull String json) {
        // Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
        return json == null ? null : gson.fromJson(json, WireMessage.class);
    }

    /**
     * A field declared as Hand comes back as the class it was: a player's hand as a
     * HandWithCamelStack with its camels, the market as a plain Hand.
     */
    private static class HandAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null tells Gson to look elsewhere; only the exact Hand type is matched, so
            // HandWithCamelStack, asked for by its own class, gets Gson's normal adapter.
            if (type.getRawType() != Hand.class) {
                return null;
            }
            // getDelegateAdapter skips this factory, so the inner adapter writes Hand's fields
            // directly instead of recursing back into this wrapper.
            final TypeAdapter<Hand> market = gson.getDelegateAdapter(this, TypeToken.get(Hand.class));
            final TypeAdapter<HandWithCamelStack> playerHand = gson.getAdapter(HandWithCamelStack.class);
            return (TypeAdapter<T>) new TypeAdapter<Hand>() {
                @Override
                public void write(JsonWriter out, Hand hand) throws IOException {
                    // The runtime class decides the flag, so a HandWithCamelStack held in a Hand
                    // field is written with its own adapter rather than as a bare Hand.
                    boolean camelStack = hand instanceof HandWithCamelStack;
                    // The shape is {"camelStack": flag, "hand": {...}}, always in this key order.
                    out.beginObject().name("camelStack").value(camelStack).name("hand");
                    if (camelStack) {
                        playerHand.write(out, (HandWithCamelStack) hand);
                    } else {
                        market.write(out, hand);
                    }
                    out.endObject();
                }

                @Override
                public Hand read(JsonReader in) throws IOException {
                    in.beginObject();
                    // The names are skipped unread, so reading relies on camelStack coming first
                    // and hand second exactly as write emits them.
                    in.nextName();
                    boolean camelStack = in.nextBoolean();
                    in.nextName();
                    // The flag picks the same adapter that wrote the object, so the decoded hand
                    // has the class it was encoded with.
                    Hand hand = camelStack ? playerHand.read(in) : market.read(in);
                    in.endObject();
                    return hand;
                }
            }.nullSafe();
        }
    }
}
