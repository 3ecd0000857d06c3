import com.brabeza.keylibrary.LicenseKey;
import com.brabeza.keylibrary.LicenseTypes;
import com.brabeza.keylibrary.Products;
import com.brabeza.keylibrary.WebActivationResult;
import com.brabeza.keylibrary.WebActivator;

import java.util.Arrays;

/**
 * The library's example: makes a key, reads it back and asks the activation server to activate it.
 * Usage: Example NAME EMAIL USERS PRODUCT...
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        if (args.length < 4)
        {
            System.err.println("usage: Example NAME EMAIL USERS PRODUCT...");
            System.exit(2);
        }
        String name = args[0];
        String email = args[1];
        int numUsers = Integer.parseInt(args[2]);
        Products[] products = new Products[args.length - 3];
        for (int i = 3; i < args.length; ++i)
        {
            products[i - 3] = Products.valueOf(args[i]);
        }

        String rawKey = new LicenseKey(name, numUsers, null, products, LicenseTypes.FullNotActivated).RawKey;
        System.out.println("raw key:         " + rawKey);

        LicenseKey key = new LicenseKey(rawKey);
        System.out.println("name:            " + key.Name);
        System.out.println("users:           " + key.NumUsers);
        System.out.println("expiration:      " + key.Expiration);
        System.out.println("products:        " + Arrays.toString(key.Products));
        System.out.println("licence type:    " + key.LicenseType);
        System.out.println("trial:           " + key.IsTrial());
        System.out.println("subscription:    " + key.IsSubscription());
        System.out.println("activated:       " + key.IsActivated());
        System.out.println("can overwrite:   " + key.CanOverwriteKey());

        WebActivationResult result = new WebActivator().Activate(rawKey, name, email);
        System.out.println("request completed: " + result.RequestCompleted);
        System.out.println("activation failed: " + result.ActivationFailed);
        System.out.println("activated key:     " + result.ActivatedKey);
        System.out.println("activation id:     " + result.ActivationId);
        System.out.println("error code:        " + result.ErrorCode);
        System.out.println("error message:     " + result.ErrorMessage);
    }
}
