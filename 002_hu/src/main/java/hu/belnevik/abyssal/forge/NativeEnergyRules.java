/*
 * Loads numeric energy settings once, when the class initializes, from a JSON resource bundled
 * with the mod. It exposes the bank capacity, per-tick transfer, the book list and per-tier
 * capacities.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Numeric energy data read from a bundled JSON resource. */
public final class NativeEnergyRules {
	/**
	 * This field must stay first, because the fields below read RULES during static initialization
	 * in declaration order.
	 */
	private static final JsonObject RULES = read();
	public static final List<Book> BOOKS = books();
	public static final int BANK_CAPACITY = RULES.get("bank_capacity").getAsInt();
	public static final int TRANSFER_PER_TICK = RULES.get("bank_transfer_per_tick").getAsInt();
	private NativeEnergyRules(){}
	private static JsonObject read(){
		// A missing resource fails requireNonNull, and with it the class initialization.
		try(InputStream input=NativeEnergyRules.class.getResourceAsStream("/META-INF/abyssal-original-energy-rules.json")){ return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(input),StandardCharsets.UTF_8)).getAsJsonObject(); }
		catch(IOException exception){ throw new IllegalStateException(exception); }
	}
	private static List<Book> books(){ ArrayList<Book> result=new ArrayList<>(); for(JsonElement entry:RULES.getAsJsonArray("books")){ JsonObject object=entry.getAsJsonObject(); result.add(new Book(object.get("id").getAsString(),object.get("type").getAsInt(),object.get("capacity").getAsInt())); } return List.copyOf(result); }
	/**
	 * Capacity is the bank capacity times the tier's multiplier; ordinals outside 0 to 3 are
	 * rejected, and an int overflow throws ArithmeticException.
	 */
	public static int tierCapacity(int ordinal){ if(ordinal<0||ordinal>3) throw new IllegalArgumentException("Unknown energy container tier"); return Math.multiplyExact(BANK_CAPACITY,RULES.getAsJsonArray("tiered_bank_multipliers").get(ordinal).getAsInt()); }
	public record Book(String id,int type,int capacity){}
}
