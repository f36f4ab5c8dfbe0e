/*
 * Turns one invoice JSON object from the server into an Invoice and builds what a detail view
 * shows from it: a Receipt (header, label/value rows, hint, placeholder, footer) and a list of
 * InfoRow content details. The static parse method does all the work. It reads the required
 * payment, product, provider and voucher objects, then optional keys through helpers that default
 * to "", 0 or false. Steps run in a set order because later steps read earlier results back
 * through getters. Price comes before harga_jual, product id before the image URL and receipt
 * hint, and shipping before the choice between shipping and non-shipping row layouts. parse also
 * writes to AppPrefs when a ppob_product is present.
 */
package app.config;

import com.w38s.R;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder whose values are filled by parse through the setters. It implements Serializable,
 * so every field type it stores must be serializable too.
 */
public class Invoice implements Serializable {

    /**
     * parse always sets this to false; nothing in this class sets it to true.
     */
    private boolean isFinal;

    /**
     * Read and written through getCourier/setCourier. Set only when the JSON has a shipping
     * object.
     */
    private ShippingOption courierCost;
    private String imageUrl;

    private String deliveryStatus;

    private String statusInfo;

    private String productName;

    private String productId;

    private String originalAmount;

    private String providerName;

    private String providerLabel;

    private String customerId;

    private String weight;

    private String phone;

    private String sn;

    /**
     * shippingFrom being non-null is the switch parse uses to pick the shipping layout for both
     * the generic receipt and the default content rows.
     */
    private ShippingAddress shippingTo;
    private ShippingAddress shippingFrom;

    private boolean isPpob;

    private String status;
    private String date;
    /**
     * Set by parse from "price", from the digits of "price_str", or to 0, in that order of
     * preference.
     */
    private long price = 0;
    private Receipt receipt;
    private boolean isSuccess;
    private boolean isInProcess;
    private boolean isWaitingPayment;
    private boolean isRefund;
    private String pdfUrl;
    private String priceStr;
    private String voucherName;
    private int id;
    private int quantity;
    private String paymentName;
    private String paymentId;
    private String paymentLogo;
    /**
     * Either the server's harga_jual value or, when that key is absent, income plus price.
     */
    private long hargaJual = 0;
    private String hargaJualStatus;
    /**
     * Holds either a String or an ArrayList of InfoRow, depending on the JSON type of
     * harga_jual_message, so readers must check the runtime type.
     */
    private Object hargaJualMessage;
    private String helpUrl;
    private boolean isExpired;
    private String expiredTime;
    private ActionButton button;
    private int voucherId;
    private String voucherCode;
    private int providerId;
    private HashMap<String, String> bankAccount;
    private ActionButton imageReceipt;
    /**
     * Raw list; parse fills it only with InfoRow elements.
     */
    private ArrayList contentDetails;
    private Product ppobProduct;
    /**
     * Looked up from AppPrefs by product id; parse null-checks it before use.
     */
    private ListItem priceHelper;
    /**
     * Stays null when the JSON has no billing_details key.
     */
    private JSONArray billingDetails;
    private ActionButton helpButton;
    private String awbNumber;

    public Invoice() {
    }

    /**
     * Builds the invoice in one pass and returns it fully populated. It throws JSONException when
     * a required key is missing or has the wrong type. Required keys are the four objects payment,
     * product, provider and voucher, plus every inner key of help_button, button, image_receipt,
     * bank_account, shipping, ppob_product and receipt whenever those optional parents are
     * present.
     */
    public static Invoice parse(Context ctx, JSONObject data) throws JSONException {
        AppPrefs pref = AppPrefs.getInstance(ctx);
        Invoice invoice = new Invoice();

        // help_button is an object with text and url keys, unlike button and image_receipt below,
        // which are arrays read as [text, url] by position.
        if (data.has("help_button")) {
            ActionButton button = new ActionButton();
            button.text = data.getJSONObject("help_button").getString("text");
            button.url = data.getJSONObject("help_button").getString("url");
            invoice.setHelpButton(button);
        }

        // Index 0 is the button text and index 1 its URL; an array shorter than two entries throws
        // JSONException.
        if (data.has("button")) {
            ActionButton button = new ActionButton();
            button.text = data.getJSONArray("button").getString(0);
            button.url = data.getJSONArray("button").getString(1);
            invoice.setButton(button);
        }

        if (data.has("image_receipt")) {
            ActionButton button = new ActionButton();
            button.text = data.getJSONArray("image_receipt").getString(0);
            button.url = data.getJSONArray("image_receipt").getString(1);
            invoice.setImageReceipt(button);
        }

        // getJSONObject throws if the payment object is absent, which aborts the whole parse. Keys
        // inside it are optional and default to "".
        JSONObject paymentObj = data.getJSONObject("payment");
        invoice.setPaymentId(getStringOrEmpty(paymentObj, "id"));
        invoice.setPaymentLogo(getStringOrEmpty(paymentObj, "logo"));
        invoice.setPaymentName(getStringOrEmpty(paymentObj, "name"));

        JSONObject productObj = data.getJSONObject("product");
        invoice.setProductId(getStringOrEmpty(productObj, "id"));
        invoice.setProductName(getStringOrEmpty(productObj, "name"));

        // Provider id is read as an int, so a non-numeric id throws even though a missing one
        // becomes 0.
        JSONObject providerObj = data.getJSONObject("provider");
        invoice.setProviderId(getIntOrZero(providerObj, "id"));
        invoice.setProviderName(getStringOrEmpty(providerObj, "name"));

        JSONObject voucherObj = data.getJSONObject("voucher");
        invoice.setVoucherId(getIntOrZero(voucherObj, "id"));
        invoice.setVoucherName(getStringOrEmpty(voucherObj, "name"));
        invoice.setVoucherCode(getStringOrEmpty(voucherObj, "code"));

        // Price comes from price and income when both keys exist. Otherwise price_str is stripped
        // of every non-digit and parsed, and income becomes 0. For example, "Rp 12.500" becomes
        // "12500" and then 12500. Decimal separators are stripped too, so "1.250,50" becomes
        // 125050. price_str must contain at least one digit for Long.parseLong to accept it.
        long income;
        if (data.has("price") && data.has("income")) {
            invoice.setPrice(data.getLong("price"));
            income = data.getLong("income");
        } else {
            if (data.has("price_str")) {
                String priceStr = data.getString("price_str").replaceAll("\\D", "");
                invoice.setPrice(Long.parseLong(priceStr));
            } else {
                invoice.setPrice(0);
            }
            income = 0;
        }

        // Must come after setProductId, because the lookup key is the product id just stored.
        invoice.setPriceHelper(pref.findProduct(invoice.getProductId()));

        invoice.setId(getIntOrZero(data, "id"));
        invoice.setFinal(false);
        invoice.setPdfUrl(getStringOrEmpty(data, "pdf_url"));

        // Read back after the branch above, so it holds whichever price source was chosen.
        long price = invoice.getPrice();

        // harga_jual from the server wins. Otherwise the total is income plus price: price 10000
        // and income 500 give 10500. On the price_str path income is 0, so the total equals price.
        if (data.has("harga_jual")) {
            income = data.getLong("harga_jual");
        } else {
            income = income + price;
        }
        invoice.setHargaJual(income);

        // Defaults to the localized total-payment string and is replaced by harga_jual_label when
        // the server sends one.
        String providerLabel = ctx.getString(R.string.text_total_payment);

        if (data.has("harga_jual_label")) {
            providerLabel = data.getString("harga_jual_label");
        }
        invoice.setProviderLabel(providerLabel);

        // A string message is stored as is. A JSON object becomes one InfoRow per key, with the
        // key as label and its string value as value. Any other JSON type leaves the message
        // unset. Without the key, harga_jual_helper is used, or "" when that is absent as well.
        if (data.has("harga_jual_message")) {
            Object messageVal = data.get("harga_jual_message");

            if (messageVal instanceof String) {
                invoice.setHargaJualMessage(data.getString("harga_jual_message"));
            } else if (messageVal instanceof JSONObject) {
                ArrayList<InfoRow> rows = new ArrayList<>();
                JSONObject jsonObject1 = data.getJSONObject("harga_jual_message");
                for (Iterator<String> iter = jsonObject1.keys(); iter.hasNext();) {
                    String key = iter.next();
                    InfoRow row = new InfoRow();
                    row.setLabel(key);
                    row.setValue(jsonObject1.getString(key));
                    rows.add(row);
                }

                invoice.setHargaJualMessage(rows);
            }
        } else {
            invoice.setHargaJualMessage(getStringOrEmpty(data, "harga_jual_helper"));
        }

        invoice.setHargaJualStatus(getStringOrEmpty(data, "harga_jual_status"));
        invoice.setHelpUrl(getStringOrEmpty(data, "help_url"));

        String imageUrl = "";

        // A present but empty image falls through to the asset path. That path reads product.id
        // with getString, so it requires the id even though the earlier lookup tolerated its
        // absence.
        if (data.has("image") && !data.getString("image").isEmpty()) {
            imageUrl = data.getString("image");
        } else {
            // The relative asset path is "/assets/<product id>.png", turned into a full URL by
            // AppPrefs.
            imageUrl = pref.toAbsoluteUrl("/assets/" + productObj.getString("id") + ".png");
        }
        invoice.setImageUrl(imageUrl);
        invoice.setWeight(getStringOrEmpty(data, "weight"));
        invoice.setCustomerId(getStringOrEmpty(data, "customer_id"));
        invoice.setPhone(getStringOrEmpty(data, "phone"));
        invoice.setQuantity(getIntOrZero(data, "quantity"));
        invoice.setWeight(getStringOrEmpty(data, "weight"));
        invoice.setOriginalAmount(getStringOrEmpty(data, "original_amount"));
        invoice.setPriceStr(getStringOrEmpty(data, "price_str"));
        invoice.setDate(getStringOrEmpty(data, "date"));
        invoice.setStatus(getStringOrEmpty(data, "status"));
        invoice.setSn(getStringOrEmpty(data, "sn"));
        // null rather than an empty array when absent; getBillingDetails callers see the same.
        invoice.setBillingDetails(data.has("billing_details") ? data.getJSONArray("billing_details") : null);

        // The first present key of status_info, gg and error wins. With none of them statusInfo
        // stays null, and buildPaymentRows guards against that.
        if (data.has("status_info")) {
            invoice.setStatusInfo(data.getString("status_info"));
        } else if (data.has("gg")) {
            invoice.setStatusInfo(data.getString("gg"));
        } else if (data.has("error")) {
            invoice.setStatusInfo(data.getString("error"));
        }
        invoice.setExpiredTime(getStringOrEmpty(data, "expired_time"));
        // Each flag is false when its key is missing, but a present non-boolean value throws
        // JSONException.
        invoice.setSuccess(getBooleanOrFalse(data, "is_success"));
        invoice.setInProcess(getBooleanOrFalse(data, "is_in_process"));
        invoice.setWaitingPayment(getBooleanOrFalse(data, "is_waiting_payment"));
        invoice.setRefund(getBooleanOrFalse(data, "is_refund"));
        invoice.setExpired(getBooleanOrFalse(data, "is_expired"));

        // bank_account must carry both account and name; the map always holds exactly these two
        // keys.
        if (data.has("bank_account")) {
            HashMap<String, String> bankAccount = new HashMap<>();
            bankAccount.put("account", data.getJSONObject("bank_account").getString("account"));
            bankAccount.put("name", data.getJSONObject("bank_account").getString("name"));

            invoice.setBankAccount(bankAccount);
        }

        // Only a JSON object counts; a shipping key holding null, a string or an array is skipped
        // as if absent. Inside it, from, to, courier, awb_number and delivery_status are all
        // required.
        if (data.has("shipping") && data.get("shipping") instanceof JSONObject) {
            JSONObject shipping = data.getJSONObject("shipping");
            JSONObject shippingFromObj = shipping.getJSONObject("from");

            // The from address keeps only province and city with their ids; name, phone, address
            // and postal code are set only on the to address.
            ShippingAddress from = new ShippingAddress();
            from.setProvinceId(shippingFromObj.getInt("province_id"));
            from.setProvince(shippingFromObj.getString("province"));
            from.setCityId(shippingFromObj.getInt("city_id"));
            from.setCity(shippingFromObj.getString("city"));
            invoice.setShippingFrom(from);

            JSONObject shippingToObj = shipping.getJSONObject("to");
            // The receipt rows below read the address back through these same getters.
            ShippingAddress shippingTo = new ShippingAddress();
            shippingTo.setName(shippingToObj.getString("name"));
            shippingTo.setPhone(shippingToObj.getString("phone"));
            shippingTo.setProvinceId(shippingToObj.getInt("province_id"));
            shippingTo.setProvince(shippingToObj.getString("province"));
            shippingTo.setCityId(shippingToObj.getInt("city_id"));
            shippingTo.setCity(shippingToObj.getString("city"));
            shippingTo.setPostalCode(shippingToObj.getString("postal_code"));
            shippingTo.setAddress(shippingToObj.getString("address"));
            invoice.setShippingTo(shippingTo);

            // Courier cost and etd are kept as strings exactly as sent.
            JSONObject courierObj = shipping.getJSONObject("courier");
            ShippingOption cost = new ShippingOption();
            cost.setId(courierObj.getString("id"));
            cost.setName(courierObj.getString("name"));
            cost.setCost(courierObj.getString("cost"));
            cost.setEtd(courierObj.getString("etd"));
            invoice.setCourier(cost);

            invoice.setAwbNumber(shipping.getString("awb_number"));
            invoice.setDeliveryStatus(shipping.getString("delivery_status"));
        }

        // The product's id and description are saved to AppPrefs as a one-entry map before the
        // Product is built from the same JSON object.
        if (data.has("ppob_product")) {
            JSONObject ppobObj = data.getJSONObject("ppob_product");

            Map<String, String> desc = new HashMap<>();
            desc.put(String.valueOf(ppobObj.getInt("id")), ppobObj.getString("description"));
            pref.saveVouchersDescription(desc);

            invoice.setPpobProduct(Product.fromJson(ctx, ppobObj));
        }

        //parse receipt
        if (data.has("receipt")) {
            // The server receipt wins over the generic one. Its body is an array of [label, value]
            // arrays; entries past the second are ignored, and an entry shorter than two throws.
            JSONObject oReceipt = data.getJSONObject("receipt");
            ArrayList<String[]> questions = new ArrayList<>();
            JSONArray body = oReceipt.getJSONArray("body");
            for (int i = 0; i < body.length(); i++) {
                JSONArray ja = body.getJSONArray(i);
                questions.add(new String[]{
                        ja.getString(0),
                        ja.getString(1)
                });
            }

            Receipt form = new Receipt();
            form.setDate(oReceipt.getString("date"));
            form.setHeader(oReceipt.getString("title"));
            form.setSubtitle(oReceipt.getString("subtitle"));
            form.setRows(questions);

            String hint = "";
            String placeholder = "";

            // sn overrides hint and placeholder only when it is an array of at least two strings.
            // Otherwise the hint depends on whether the product id is token_pln, and the
            // placeholder is the invoice's own sn.
            if (oReceipt.has("sn") && oReceipt.get("sn") instanceof JSONArray && oReceipt.getJSONArray("sn").length() >= 2) {
                hint = oReceipt.getJSONArray("sn").getString(0);
                placeholder = oReceipt.getJSONArray("sn").getString(1);
            } else {
                hint = invoice.getProductId().equals("token_pln") ? ctx.getString(R.string.text_token_number) : ctx.getString(R.string.text_serial_number);
                placeholder = invoice.getSn();
            }

            form.setHint(hint);
            form.setPlaceholder(placeholder);
            // The error text is always the fixed value "normal" on both receipt paths.
            form.setErrorText("normal");
            form.setFooter(oReceipt.getString("footer"));

            invoice.setReceipt(form);
        } else {
            //if no receipt, create generic receipt
            ArrayList<String[]> questions = new ArrayList<>();
            // The generic receipt always starts with invoice id and voucher name rows, then
            // branches on shippingFrom.
            questions.add(new String[]{
                    ctx.getString(R.string.text_invoice_id),
                    String.valueOf(invoice.getId())
            });
            questions.add(new String[]{
                    ctx.getString(R.string.voucher_name),
                    String.valueOf(invoice.getVoucherName())
            });

            if (invoice.getShippingFrom() == null) {
                // The customer-id row needs a price helper, a non-empty customer id and a non-null
                // name hint, which becomes the row label.
                if (invoice.getPriceHelper() != null && !invoice.getCustomerId().isEmpty() && invoice.getPriceHelper().getNameHint() != null) {
                    questions.add(new String[]{
                            invoice.getPriceHelper().getNameHint(),
                            String.valueOf(invoice.getCustomerId())
                    });
                }

                questions.add(new String[]{
                        ctx.getString(R.string.text_destination),
                        invoice.getPhone()
                });
                // The value is a fixed token string rather than the price; the amount itself is
                // not written into this row.
                questions.add(new String[]{
                        ctx.getString(R.string.voucher_price),
                        "{HARGA}"
                });
            } else {
                // The shipping layout dereferences shippingTo and the courier. This is only
                // reached when shippingFrom is set, and the shipping block sets all three
                // together.
                questions.add(new String[]{
                        ctx.getString(R.string.voucher_price),
                        invoice.getOriginalAmount()
                });
                questions.add(new String[]{
                        ctx.getString(R.string.text_customer_name),
                        invoice.getShippingTo().getName()
                });
                questions.add(new String[]{
                        ctx.getString(R.string.text_destination),
                        invoice.getShippingTo().getPhone()
                });

                // The pieces are joined as "address city - province postal": "Main St 1", "City",
                // "Province", "12345" give "Main St 1 City - Province 12345".
                String shippingAddress = invoice.getShippingTo().getAddress() + " " + invoice.getShippingTo().getCity() + " - " + invoice.getShippingTo().getProvince() + " " + invoice.getShippingTo().getPostalCode();
                questions.add(new String[]{
                        ctx.getString(R.string.text_destination),
                        shippingAddress
                });

                questions.add(new String[]{
                        ctx.getString(R.string.text_weight),
                        invoice.getWeight()
                });

                questions.add(new String[]{
                        ctx.getString(R.string.text_quantity),
                        String.valueOf(invoice.getQuantity())
                });

                questions.add(new String[]{
                        ctx.getString(R.string.text_courier),
                        invoice.getCourier().getName()
                });

                questions.add(new String[]{
                        ctx.getString(R.string.text_arrival),
                        invoice.getCourier().getEtd()
                });

                // This label is a literal string, not a string resource, so it is not localized
                // like the other labels.
                questions.add(new String[]{
                        "Total Pembayaran",
                        "{HARGA}"
                });
            }

            Receipt receipt = new Receipt();
            receipt.setDate(invoice.getDate());
            receipt.setHeader(ctx.getString(R.string.text_insert_serial_number));
            // The generic receipt has no subtitle; the server receipt takes its subtitle from the
            // JSON.
            receipt.setSubtitle("");

            receipt.setRows(questions);

            String hint = "";
            String placeholder = "";

            // Hint and placeholder are filled only for the non-shipping layout; shipping invoices
            // keep both as "".
            if (invoice.getShippingFrom() == null) {
                // The token hint is used only for token_pln when the invoice is not successful or
                // has no sn. A successful token_pln invoice with sn "123" gets the serial-number
                // hint instead, as does any other product.
                if ((!invoice.isSuccessFlag() || invoice.getSn().isEmpty()) && invoice.getProductId().equals("token_pln")) {
                    hint = ctx.getString(R.string.text_token_number);
                } else {
                    hint = ctx.getString(R.string.text_serial_number);
                }

                placeholder = invoice.getSn();
            }

            receipt.setHint(hint);
            receipt.setPlaceholder(placeholder);
            receipt.setErrorText("normal");
            receipt.setFooter(ctx.getString(R.string.text_info_info_badge));

            invoice.setReceipt(receipt);
        }

        ArrayList<InfoRow> meta = new ArrayList();
        // An absent or empty content_details array falls back to the built rows. Each server row
        // is [label, value] or [label, value, extras].
        if (data.has("content_details") && data.getJSONArray("content_details").length() > 0) {
            JSONArray metaArr = data.getJSONArray("content_details");
            for (int i = 0; i < metaArr.length(); i++) {
                JSONArray ja = metaArr.getJSONArray(i);
                String value = ja.getString(1);
                InfoRow row = new InfoRow()
                        .setLabel(ja.getString(0))
                        .setValue(value);
                // A third element must be a JSON object and is attached as extras. Only rows
                // without it get copy flags, computed from the trimmed value.
                if(ja.length() > 2) {
                    row.setExtras(ja.getJSONObject(2));
                } else {
                    row.setCopyFlags(buildCopyFlags(pref, invoice, value.trim()));
                }
                meta.add(row);
            }
        } else {
            // The same shippingFrom switch as the receipt picks which default row builder runs.
            if(invoice.getShippingFrom() != null) {
                meta = buildProductRows(ctx, invoice);
            } else {
                meta = buildPaymentRows(ctx, invoice);
            }
        }
        invoice.setContentDetails(meta);

        return invoice;
    }

    /**
     * Returns "" only when the key is absent. A key that is present is read with getString, which
     * throws if its value cannot be read as a string.
     */
    private static String getStringOrEmpty(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ?  obj.getString(key) : "";
    }

    /**
     * A missing key gives 0; a present value that is not numeric throws JSONException.
     */
    private static int getIntOrZero(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ?  obj.getInt(key) : 0;
    }

    private static boolean getBooleanOrFalse(JSONObject obj, String key) throws JSONException {
        return obj.has(key) ?  obj.getBoolean(key) : false;
    }

    /**
     * Fixed eight-row detail list for shipping invoices. The amount row shows price_str text as
     * sent, not the parsed price.
     */
    private static ArrayList buildProductRows(Context ctx, Invoice invoice) {
        ArrayList meta = new ArrayList();
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_date))
                .setValue(invoice.getDate())
        );
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_transaction_id))
                .setValue(String.valueOf(invoice.getId())));

        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.voucher_name))
                .setValue(invoice.getVoucherName())
        );

        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_weight))
                .setValue(invoice.getWeight())
        );

        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.voucher_price))
                .setValue(invoice.getOriginalAmount())
        );

        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_quantity))
                .setValue(String.valueOf(invoice.getQuantity()))
        );

        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.voucher_payment))
                .setValue(invoice.getPaymentName())
        );

        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_amount))
                .setValue(invoice.getPriceStr())
        );

        return meta;
    }

    /**
     * Detail list for non-shipping invoices. It has a fixed core of date, id, name, destination,
     * payment, status and price rows, plus optional customer-id and sn-or-status-info rows.
     */
    private static ArrayList buildPaymentRows(Context ctx, Invoice invoice) {
        ArrayList meta = new ArrayList();
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_date))
                .setValue(invoice.getDate())
        );
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_transaction_id))
                .setValue(String.valueOf(invoice.getId()))
        );
        // Uses the combined provider/product/voucher name rather than the bare voucher name.
        String voucherName = describeName(invoice);
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.voucher_name))
                .setValue(voucherName)
        );
        // Unlike the receipt rows, this check does not test the name hint for null, so the label
        // may be null here.
        if (invoice.getPriceHelper() != null && !invoice.getCustomerId().isEmpty()) {
            meta.add(new InfoRow()
                    .setLabel(invoice.getPriceHelper().getNameHint())
                    .setValue(invoice.getCustomerId())
            );
        }
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.text_destination))
                .setValue(invoice.getPhone())
        );
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.voucher_payment))
                .setValue(invoice.getPaymentName())
        );
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.voucher_status))
                .setValue(invoice.getStatus())
        );
        // At most one of these rows is added. A successful invoice shows sn when sn is non-empty.
        // An unsuccessful one shows status info when that is non-null and non-empty. Any other
        // case adds neither row.
        if (invoice.isSuccessFlag() && !invoice.getSn().isEmpty()) {
            meta.add(new InfoRow()
                    .setLabel(ctx.getString(R.string.voucher_token))
                    .setValue(invoice.getSn())
            );
        } else if (!invoice.isSuccessFlag() && invoice.getStatusInfo() != null && !invoice.getStatusInfo().isEmpty()) {
            meta.add(new InfoRow()
                    .setLabel(ctx.getString(R.string.text_status_info))
                    .setValue(invoice.getStatusInfo())
            );
        }
        // Same fixed token as the generic receipt's price row.
        meta.add(new InfoRow()
                .setLabel(ctx.getString(R.string.voucher_price))
                .setValue("{HARGA}")
        );
        return meta;
    }

    /**
     * Returns an empty map unless the configured server host equals one fixed host. In that case
     * it sets "copy" to true when the value equals the invoice id, phone or customer id. For
     * example, id 42 and value "42" give {copy=true}.
     */
    private static HashMap buildCopyFlags(AppPrefs pref, Invoice invoice, String value) {
        HashMap map = new HashMap();
        if (pref.getServerHost().equals("shop.example")) {
            if(value.equals(String.valueOf(invoice.getId()))) {
                map.put("copy", true);
            }
            if(value.equals(invoice.getPhone())) {
                map.put("copy", true);
            }
            if(value.equals(invoice.getCustomerId())) {
                map.put("copy", true);
            }
        }
        return map;
    }

    /**
     * Prefixes the voucher name with the provider name, then with the product name, each only when
     * the current text does not already contain it, ignoring case. Voucher "10K", provider "Telco"
     * and product "Pulsa" give "Telco 10K", then "Pulsa Telco 10K". An empty provider or product
     * name is always contained, so nothing is prepended for it.
     */
    public static String describeName(Invoice invoice) {
        String voucherName = invoice.getVoucherName();

        if(!voucherName.toLowerCase().contains(invoice.getProviderName().toLowerCase())) {
            voucherName = invoice.getProviderName() + " " + voucherName;
        }

        if(!voucherName.toLowerCase().contains(invoice.getProductName().toLowerCase())) {
            voucherName = invoice.getProductName() + " " + voucherName;
        }
        return voucherName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public Product getPpobProduct() {
        return ppobProduct;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public long getPrice() {
        return price;
    }

    public boolean isWaitingPayment() {
        return isWaitingPayment;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setRefund(boolean refund) {
        isRefund = refund;
    }

    public boolean isRefund() {
        return isRefund;
    }

    public long getHargaJual() {
        return hargaJual;
    }

    public void setHargaJual(long hargaJual) {
        this.hargaJual = hargaJual;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public void setProviderLabel(String providerLabel) {
        this.providerLabel = providerLabel;
    }

    public String getSn() {
        return sn;
    }

    /**
     * Accepts any Object; parse passes either a String or an ArrayList of InfoRow.
     */
    public void setHargaJualMessage(Object hargaJualMessage) {
        this.hargaJualMessage = hargaJualMessage;
    }

    public ShippingAddress getShippingFrom() {
        return shippingFrom;
    }

    public void setHargaJualStatus(String hargaJualStatus) {
        this.hargaJualStatus = hargaJualStatus;
    }

    public ShippingAddress getShippingTo() {
        return shippingTo;
    }

    public void setSn(String txSerial) {
        this.sn = txSerial;
    }

    public String getStatus() {
        return status;
    }

    public void setShippingFrom(ShippingAddress shippingFrom) {
        this.shippingFrom = shippingFrom;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setShippingTo(ShippingAddress shippingTo) {
        this.shippingTo = shippingTo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getWeight() {
        return weight;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public boolean isPpob() {
        return isPpob;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public boolean isInProcess() {
        return isInProcess;
    }

    public void setWaitingPayment(boolean waitingPayment) {
        isWaitingPayment = waitingPayment;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Returns the value stored by setSuccess; the getter name differs from that setter's.
     */
    public boolean isSuccessFlag() {
        return isSuccess;
    }

    public void setAwbNumber(String awbNumber) {
        this.awbNumber = awbNumber;
    }

    public void setBankAccount(HashMap<String, String> bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAwbNumber() {
        return awbNumber;
    }

    public void setBillingDetails(JSONArray billingDetails) {
        this.billingDetails = billingDetails;
    }

    public HashMap<String, String> getBankAccount() {
        return bankAccount;
    }

    public void setPriceHelper(ListItem helper) {
        this.priceHelper = helper;
    }

    public JSONArray getBillingDetails() {
        return billingDetails;
    }

    public void setContentDetails(ArrayList metaDetails) {
        this.contentDetails = metaDetails;
    }

    /**
     * Stores into courierCost, which getCourier returns.
     */
    public void setCourier(ShippingOption courier) {
        this.courierCost = courier;
    }

    public ListItem getPriceHelper() {
        return priceHelper;
    }

    public void setButton(ActionButton button) {
        this.button = button;
    }

    public ArrayList getContentDetails() {
        return contentDetails;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public ShippingOption getCourier() {
        return courierCost;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ActionButton getButton() {
        return button;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public String getDate() {
        return date;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setHelpButton(ActionButton helpButton) {
        this.helpButton = helpButton;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ActionButton getHelpButton() {
        return helpButton;
    }

    public void setImageReceipt(ActionButton imageReceipt) {
        this.imageReceipt = imageReceipt;
    }

    public int getId() {
        return id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ActionButton getImageReceipt() {
        return imageReceipt;
    }

    public void setInProcess(boolean inProcess) {
        isInProcess = inProcess;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentLogo(String paymentLogo) {
        this.paymentLogo = paymentLogo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPaymentLogo() {
        return paymentLogo;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPpobProduct(Product ppobProduct) {
        this.ppobProduct = ppobProduct;
    }

    /**
     * Label/link pair that parse fills from help_button, button and image_receipt.
     */
    public static class ActionButton implements Serializable {
        public String text;
        public String url;
    }
}
